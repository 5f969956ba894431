package com.taltero.callrecorder.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class Utils {

    /**
     * Returns the ID of the contact that holds the number, or 0 when none does.
     */
    public static long getContactIDFromNumber(String number, Context context) {
        Cursor cursor = lookup(number, ContactsContract.PhoneLookup._ID, context);
        if (cursor == null) return 0;
        long id = cursor.moveToFirst() ? cursor.getLong(0) : 0;
        cursor.close();
        return id;
    }

    /**
     * Returns the display name of the contact that holds the number, or "" when none does.
     */
    public static String getContactName(String number, Context context) {
        Cursor cursor = lookup(number, ContactsContract.PhoneLookup.DISPLAY_NAME, context);
        if (cursor == null) return "";
        String name = cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        return name;
    }

    private static Cursor lookup(String number, String column, Context context) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        return context.getContentResolver().query(uri, new String[]{column}, null, null, null);
    }
}
