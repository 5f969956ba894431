/*
 * Checks PlayActivity through Robolectric: what it shows for a stored recording, playback and
 * seeking on a simulated media player, and leaving with RESULT_OK. It also covers the delete,
 * call, history, contact, favourite, do-not-record and share actions. setUp installs the test
 * contacts provider with an empty map and stores one incoming recording for NUMBER.
 * Recordings.store also saves that recording as the item to play, so each started PlayActivity
 * opens it unless a test stores another afterwards. The helpers read text and icon resource ids,
 * and click a view and then run the main looper so posted work is done before assertions.
 */
package com.taltero.callrecorder;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taltero.callrecorder.models.RecordingItem;
import com.taltero.callrecorder.utils.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    private static final String NUMBER = "5551234";
    private RecordingItem item;
    private SessionManager sessionManager;

    @Before
    public void setUp() throws Exception {
        // Clearing and re-registering the provider first means a number is unknown unless a test
        // puts it into CONTACTS before starting the activity.
        Recordings.Contacts.install();
        item = Recordings.store(NUMBER, 1700000000000L, true);
        sessionManager = new SessionManager(RuntimeEnvironment.getApplication());
    }

    /**
     * setupActivity runs the activity through create, start and resume, so the screen is read
     * after onCreate has filled it from the stored item.
     */
    private PlayActivity start() {
        return Robolectric.setupActivity(PlayActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(Activity activity, int id) {
        // getCreatedFromResId gives the drawable resource the ImageView was set from, so icons can
        // be compared with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted, such as a dialog or a handler
        // update, before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsRecordingOfSavedContact() {
        // The entry must be in place before start() because the lookup happens while the screen is
        // built; PhoneLookup then returns id 7 and name Alice.
        Recordings.Contacts.CONTACTS.put(NUMBER, new Object[]{7L, "Alice"});
        PlayActivity activity = start();

        assertEquals("Alice", text(activity, R.id.tv_name));
        assertEquals(NUMBER, text(activity, R.id.tv_number));
        // "00:05" is the time text Recordings.store writes into every item.
        assertEquals("00:05", text(activity, R.id.tv_duration));
        assertEquals(new SimpleDateFormat("dd MMM, EEE HH:mm", Locale.getDefault()).format(item.timestamp),
                text(activity, R.id.tv_date));
        assertEquals(R.drawable.ic_contact, icon(activity, R.id.icon));
        assertEquals(R.drawable.app_incoming, icon(activity, R.id.type));
        assertEquals("Add to favourite", text(activity, R.id.tv_fav));
        assertEquals("Contact detail", text(activity, R.id.tv_contact));
        assertEquals(R.drawable.contact_detail, icon(activity, R.id.icon_contact));
        assertEquals("Do not record this contact", text(activity, R.id.tv_record));
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void unknownNumberShowsUnknownAndAddToContact() throws Exception {
        // Storing a second, outgoing recording for an unknown number makes it the item to play,
        // replacing the one from setUp.
        Recordings.store("5550000", 1700000100000L, false);
        PlayActivity activity = start();

        assertEquals("UNKNOWN", text(activity, R.id.tv_name));
        assertEquals(R.drawable.app_outgoing, icon(activity, R.id.type));
        assertEquals("Add to contact", text(activity, R.id.tv_contact));
        assertEquals(R.drawable.add_contact, icon(activity, R.id.icon_contact));
    }

    @Test
    public void playsPausesAndSeeks() {
        Uri uri = Uri.parse(item.path);
        // Registers a 65000 ms duration for the recording's data source, which total_time shows as
        // "1:05".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                new ShadowMediaPlayer.MediaInfo(65000, 0));
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Captures the shadow of the player the activity creates, so its final state can be
        // checked after destroy.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class).setup();
        PlayActivity activity = controller.get();
        View play = activity.findViewById(R.id.play);
        View pause = activity.findViewById(R.id.pause);
        assertEquals("1:05", text(activity, R.id.total_time));
        assertEquals("0:00", text(activity, R.id.run_time));

        click(activity, R.id.play);
        assertEquals(View.GONE, play.getVisibility());
        assertEquals(View.VISIBLE, pause.getVisibility());
        // Advancing the clock 3.5 s while playing moves run_time to "0:03", since it shows whole
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("0:03", text(activity, R.id.run_time));

        click(activity, R.id.pause);
        assertEquals(View.VISIBLE, play.getVisibility());
        // While paused, three more seconds pass without run_time changing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("0:03", text(activity, R.id.run_time));

        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.media_seekBar);
        // A user seek to 42000 ms updates run_time at once to "0:42". Playing another 1.5 s then
        // reads "0:43".
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 42000, true);
        assertEquals("0:42", text(activity, R.id.run_time));
        click(activity, R.id.play);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("0:43", text(activity, R.id.run_time));

        controller.pause().stop().destroy();
        // Tearing the activity down must release the player, which leaves its shadow in the END
        // state.
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
    }

    /**
     * Also used by HistoryActivityTest. It opens the delete confirmation through btn_delete and
     * clicks the given button on the latest dialog. It then runs the looper, so the answer's
     * effects are complete on return.
     */
    static void answerDeleteDialog(PlayActivity activity, int button) {
        click(activity, R.id.btn_delete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteYesRemovesFileAndEntryAndFinishes() {
        PlayActivity activity = start();
        answerDeleteDialog(activity, DialogInterface.BUTTON_POSITIVE);

        // Confirming deletes the file, empties the in-memory list, stores the list back as "[]"
        // and finishes with RESULT_OK.
        assertFalse(new File(item.path).exists());
        assertTrue(BaseClass.getApplicationInstance().recordingItems.isEmpty());
        assertEquals("[]", sessionManager.getRecordsList());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void deleteCancelKeepsEverything() {
        PlayActivity activity = start();
        answerDeleteDialog(activity, DialogInterface.BUTTON_NEGATIVE);

        // Cancelling leaves the file, the list and the activity as they were.
        assertTrue(new File(item.path).exists());
        assertEquals(1, BaseClass.getApplicationInstance().recordingItems.size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void callWithPermissionDialsNumber() {
        // With CALL_PHONE granted, the click starts an ACTION_CALL intent whose data is the tel:
        // URI of the number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        PlayActivity activity = start();
        click(activity, R.id.btn_call);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals(Uri.parse("tel:" + NUMBER), intent.getData());
    }

    @Test
    public void callWithoutPermissionRequestsItAndDoesNotCall() {
        PlayActivity activity = start();
        click(activity, R.id.btn_call);

        // Without the permission, Robolectric records the permission request as a started activity
        // with this action. The following null shows that no call intent came after it, and a
        // toast starting "You have denied" is expected.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CALL_PHONE));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You have denied"));
    }

    @Test
    public void historyOpensWithNumberAndName() {
        PlayActivity activity = start();
        click(activity, R.id.btn_contact_history);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(NUMBER, intent.getStringExtra("NUMBER"));
        // The name extra is "UNKNOWN" because no contact was put into CONTACTS.
        assertEquals("UNKNOWN", intent.getStringExtra("NAME"));
    }

    @Test
    public void unknownContactOpensInsertAndRereadsOnReturn() {
        PlayActivity activity = start();
        click(activity, R.id.btn_contact);

        // For an unknown number, the contact button starts an insert for result, prefilled with
        // the number.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ContactsContract.Intents.Insert.ACTION, intent.getAction());
        assertEquals(NUMBER, intent.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        // The contact is added before RESULT_OK is delivered. The screen then shows Bob, which
        // proves the result makes it look the number up again.
        Recordings.Contacts.CONTACTS.put(NUMBER, new Object[]{9L, "Bob"});
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("Bob", text(activity, R.id.tv_name));
        assertEquals("Contact detail", text(activity, R.id.tv_contact));
    }

    @Test
    public void knownContactOpensItsContactUri() {
        Recordings.Contacts.CONTACTS.put(NUMBER, new Object[]{7L, "Alice"});
        PlayActivity activity = start();
        click(activity, R.id.btn_contact);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // For a known contact, the button views the contact URI built from the PhoneLookup id,
        // here 7.
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7"), intent.getData());
    }

    @Test
    public void favouriteFlipsAndIsFoundAgainAfterRestart() {
        PlayActivity activity = start();
        click(activity, R.id.btn_toggle_fav);
        assertEquals("Remove from favourite", text(activity, R.id.tv_fav));
        assertEquals(R.drawable.remove_from_favourite, icon(activity, R.id.icon_fav));

        // Clearing recordingItems and calling onCreate again rebuilds the list from SessionManager
        // alone. That proves the favourite flag was written to storage, not just kept in memory.
        BaseClass app = BaseClass.getApplicationInstance();
        app.recordingItems = new ArrayList<>();
        app.onCreate();
        assertTrue(app.recordingItems.get(0).isFav);

        click(activity, R.id.btn_toggle_fav);
        assertEquals("Add to favourite", text(activity, R.id.tv_fav));
        assertEquals(R.drawable.add_to_favourite, icon(activity, R.id.icon_fav));
        // This passes only if the second toggle reaches the list rebuilt by onCreate above.
        assertFalse(app.recordingItems.get(0).isFav);
    }

    @Test
    public void doNotRecordIsSavedAndReadBackOnNextOpen() {
        PlayActivity activity = start();
        click(activity, R.id.btn_toggle_record);
        assertEquals("Record this contact", text(activity, R.id.tv_record));
        assertEquals(R.drawable.record, icon(activity, R.id.icon_record));
        // Excluding the contact stores its number in SessionManager's excluded-contacts JSON.
        assertTrue(sessionManager.getExcludedContactsList().contains(NUMBER));

        // A fresh activity must read the excluded state back from storage. Toggling it then
        // removes the number, leaving "[]".
        PlayActivity again = start();
        assertEquals("Record this contact", text(again, R.id.tv_record));
        click(again, R.id.btn_toggle_record);
        assertEquals("Do not record this contact", text(again, R.id.tv_record));
        assertEquals(R.drawable.do_not_record, icon(again, R.id.icon_record));
        assertEquals("[]", sessionManager.getExcludedContactsList());
    }

    @Test
    public void shareSendsTheFile() {
        PlayActivity activity = start();
        click(activity, R.id.btn_share);

        // Share opens a chooser that wraps an ACTION_SEND intent; its EXTRA_STREAM is the file URI
        // of the recording.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(item.path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void upAndBackFinishWithResultOk() {
        PlayActivity up = start();
        // Both the Up item and Back finish with RESULT_OK, the code HistoryActivity needs before
        // it reloads.
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertTrue(up.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(up).getResultCode());

        PlayActivity back = start();
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
    }
}
