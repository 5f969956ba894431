/*
 * Persists app settings and serialized lists as key-value pairs in one private SharedPreferences
 * file. Each getter reads with a fixed default, so absent keys never return null; each setter
 * writes through one shared Editor and commits with apply.
 */
package com.taltero.callrecorder.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
    private static final String PREFS_NAME = "call_recorder_prefs";
    /**
     * Created once and reused by every setter; apply after each put keeps one change from waiting
     * on another.
     */
    private SharedPreferences.Editor editor;

    private SharedPreferences mPrefs;

    private static final String EX_LIST_NAME = "excluded_contacts_list";
    private static final String RECORD_LIST_NAME = "records_list";

    public SessionManager(Context context){
        // These preferences are readable only by this app.
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = mPrefs.edit();
    }

    public String getExcludedContactsList(){
        return mPrefs.getString(EX_LIST_NAME, "");
    }

    public void setExcludedContactsList(String values) {
        editor.putString(EX_LIST_NAME, values);
        // apply updates the in-memory values at once and writes to disk in the background,
        // returning no success result.
        editor.apply();
    }

    public boolean toggleRecorder(){
        // Defaults to true, so the recorder counts as on until set otherwise.
        return mPrefs.getBoolean("TOGGLE_RECORDER", true);
    }

    public void setToggleRecorder(boolean val){
        editor.putBoolean("TOGGLE_RECORDER", val);
        editor.apply();
    }

    public String getRecordsList(){
        return mPrefs.getString(RECORD_LIST_NAME, "");
    }

    public void setRecordsList(String values){
        editor.putString(RECORD_LIST_NAME, values);
        editor.apply();
    }

    public boolean getNotificationStatus() {
        return mPrefs.getBoolean("NOTIFICATION_STATUS", true);
    }
    public void setNotificationStatus(boolean val) {
        editor.putBoolean("NOTIFICATION_STATUS", val);
        editor.apply();
    }

    public int getFileFormat() {
        // Defaults to 1 when never set.
        return mPrefs.getInt("FILE_FORMAT", 1);
    }
    public void setFileFormat(int value) {
        editor.putInt("FILE_FORMAT", value);
        editor.apply();
    }

    public int getDataCleaningOption() {
        // Defaults to 0 when never set.
        return mPrefs.getInt("DATA_CLEANING_OPTION", 0);
    }
    public void setDataCleaningOption(int value) {
        editor.putInt("DATA_CLEANING_OPTION", value);
        editor.apply();
    }

    public String getRecordItem() {
        // Empty string means no item stored.
        return mPrefs.getString("RECORDED_ITEM", "");
    }
    public void setRecordItem(String value) {
        editor.putString("RECORDED_ITEM", value);
        editor.apply();
    }
}
