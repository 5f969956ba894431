/*
 * Checks SettingsActivity against SessionManager: each setting on screen starts from the stored
 * value, and each change is written back. A popup is opened by clicking the setting's text and is
 * read as the ListView content of the latest popup window. Its adapter items are MenuItems, so
 * titles and checked state come from menu entries. Choosing a row is a performItemClick on that
 * list followed by a looper idle.
 */
package com.taltero.callrecorder;

import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taltero.callrecorder.utils.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SessionManager sessionManager;

    @Before
    public void setUp() {
        sessionManager = new SessionManager(RuntimeEnvironment.getApplication());
    }

    /** Clicks the view, then returns the shown popup's list. */
    private static ListView openPopup(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The cast assumes the popup's content view is a ListView.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static List<String> titles(ListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((MenuItem) adapter.getItem(i)).getTitle().toString());
        }
        return titles;
    }

    private static void choose(ListView list, int position) {
        // Passes the adapter's own id for the row, so the listener sees the same position and id
        // that a tap would give.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cleaningPeriodPopupChecksStoredAndStoresChoice() {
        // Option 3 maps to "1 week", the fourth title in the order asserted below, so the stored
        // option is the index of the popup entry.
        sessionManager.setDataCleaningOption(3);
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        TextView tv = (TextView) activity.findViewById(R.id.tv_cleaning_duration);
        assertEquals("1 week", tv.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());

        ListView list = openPopup(tv);
        assertEquals(Arrays.asList("Never", "1 day", "2 days", "1 week", "2 weeks", "1 month"), titles(list.getAdapter()));
        assertTrue(((MenuItem) list.getAdapter().getItem(3)).isChecked());

        // Choosing index 5 stores 5 and updates the text to "1 month".
        choose(list, 5);
        assertEquals(5, sessionManager.getDataCleaningOption());
        assertEquals("1 month", tv.getText().toString());
    }

    @Test
    public void fileFormatPopupChecksStoredAndStoresChoice() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        TextView tv = (TextView) activity.findViewById(R.id.tv_file_format);
        // No format was stored in this test, and the screen shows "mp4", entry 1, as the default.
        assertEquals("mp4", tv.getText().toString());

        ListView list = openPopup(tv);
        assertEquals(Arrays.asList("3gp", "mp4"), titles(list.getAdapter()));
        assertTrue(((MenuItem) list.getAdapter().getItem(1)).isChecked());

        choose(list, 0);
        assertEquals(0, sessionManager.getFileFormat());
        assertEquals("3gp", tv.getText().toString());
    }

    @Test
    public void notificationSwitchShowsAndStoresState() {
        // Stored false first, so the switch starts unchecked; one click flips it and stores true.
        sessionManager.setNotificationStatus(false);
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        SwitchCompat toggle = (SwitchCompat) activity.findViewById(R.id.toggle_notifications);
        assertFalse(toggle.isChecked());

        toggle.performClick();
        assertTrue(sessionManager.getNotificationStatus());
    }

    @Test
    public void upFinishes() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Up only finishes the screen; no result code is checked here.
        assertTrue(activity.isFinishing());
    }
}
