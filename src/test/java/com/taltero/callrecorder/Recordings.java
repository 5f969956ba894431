/*
 * Test setup helpers for stored recordings and contact lookups. store keeps a recording the way
 * the app does: it writes a file in the app's files directory and appends an entry to BaseClass's
 * shared list. It saves that whole list as JSON through SessionManager and saves the item as the
 * one to play, so each call replaces the current item. Contacts is a ContentProvider registered
 * under the contacts authority. It answers PhoneLookup queries from the static CONTACTS map.
 */
package com.taltero.callrecorder;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.taltero.callrecorder.models.RecordingItem;
import com.taltero.callrecorder.utils.SessionManager;
import com.google.gson.Gson;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** Test helper: stores recordings the way the app does, and stands in for the phone's contacts. */
public class Recordings {

    /** Writes a file, adds the recording to BaseClass's list and the stored list, and stores it as the item to play. */
    static RecordingItem store(String number, long timestamp, boolean incoming) throws IOException {
        BaseClass app = BaseClass.getApplicationInstance();
        // The file is named after the timestamp, so two stores with the same timestamp reuse one
        // file.
        File file = new File(app.getFilesDir(), timestamp + ".3gp");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Sixteen zero bytes; the tests only check whether the file exists.
            out.write(new byte[16]);
        }
        RecordingItem item = new RecordingItem();
        item.phoneNumber = number;
        item.timestamp = timestamp;
        item.isIncoming = incoming;
        item.path = file.getPath();
        item.time = "00:05";
        app.recordingItems.add(item);
        SessionManager sessionManager = new SessionManager(app);
        // The full list is written each time, so a later BaseClass.onCreate reads back every
        // stored recording.
        sessionManager.setRecordsList(new Gson().toJson(app.recordingItems));
        sessionManager.setRecordItem(new Gson().toJson(item));
        return item;
    }

    /** Answers PhoneLookup queries from a map of number to (id, name). */
    public static class Contacts extends ContentProvider {
        /**
         * Static and shared across tests; install clears it, so entries must be added after
         * install.
         */
        static final Map<String, Object[]> CONTACTS = new HashMap<>();

        static void install() {
            CONTACTS.clear();
            Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // The lookup URI ends with the encoded number, so its last path segment is the number
            // used as the key.
            Object[] contact = CONTACTS.get(uri.getLastPathSegment());
            if (contact != null) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // A column gets the id when it is PhoneLookup._ID and the name otherwise, so a
                    // DISPLAY_NAME query returns the name.
                    row[i] = projection[i].equals(ContactsContract.PhoneLookup._ID) ? contact[0] : contact[1];
                }
                cursor.addRow(row);
            }
            // An unknown number yields an empty cursor, which Utils turns into 0 or "".
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
