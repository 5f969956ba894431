/*
 * Drives the history screen end to end. It stores three recordings, two for the number under test
 * and one for another, then opens HistoryActivity for that number and taps a row. It runs
 * PlayActivity on the started intent and deletes the recording there. Finally it feeds the play
 * screen's result back and checks that the list shrinks.
 */
package com.taltero.callrecorder;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.taltero.callrecorder.models.RecordingItem;
import com.taltero.callrecorder.utils.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    @Test
    public void listsTheNumbersRecordingsAndReloadsAfterDelete() throws Exception {
        // Stored in this order, so the matching rows are the first and third recordings, and the
        // third, outgoing one becomes row 1.
        Recordings.store("5551234", 1700000000000L, true);
        Recordings.store("5559999", 1700000100000L, true);
        RecordingItem tapped = Recordings.store("5551234", 1700000200000L, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class)
                .putExtra("NUMBER", "5551234").putExtra("NAME", "Alice");
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        ListView list = (ListView) history.findViewById(R.id.list);
        assertEquals("Alice", history.getTitle().toString());
        assertEquals(2, list.getAdapter().getCount());
        // Each row ends with the duration text "00:05" that Recordings.store writes.
        assertTrue(list.getAdapter().getItem(1).toString().endsWith("00:05"));

        list.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult started = shadowOf(history).getNextStartedActivityForResult();
        assertEquals(PlayActivity.class.getName(), started.intent.getComponent().getClassName());
        // The click stores the tapped item's JSON in SessionManager; finding its timestamp there
        // confirms that row 1 maps to the third recording.
        assertTrue(new SessionManager(history).getRecordItem().contains("\"timestamp\":" + tapped.timestamp));

        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, started.intent).setup().get();
        PlayActivityTest.answerDeleteDialog(play, DialogInterface.BUTTON_POSITIVE);

        assertFalse(new File(tapped.path).exists());

        // Passing the play screen's own result code back makes onActivityResult reload. After the
        // delete only the first recording still matches, leaving one row.
        shadowOf(history).receiveResult(started.intent, shadowOf(play).getResultCode(), null);
        assertEquals(1, list.getAdapter().getCount());
    }
}
