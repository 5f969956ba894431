/*
 * Public-field holder for one recording's file, timing, number, photo and flags; synced and saved
 * start false.
 */
package com.taltero.callrecorder.models;

public class RecordingItem {
    /**
     * Static, so one counter shared by all instances.
     */
    public static Integer increment = 0;
    public String name;
    public int index;

    public String path;
    public String time;
    public String dateTime;
    public long timestamp;
    public String phoneNumber;

    public String photoURI;
    public boolean isIncoming;

    public boolean isFav;
    public boolean isSynced = false;
    public boolean isSaved = false;
}
