package com.taltero.callrecorder;

import android.app.Application;

import com.taltero.callrecorder.models.RecordingItem;
import com.taltero.callrecorder.utils.SessionManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The application. It holds the list of recordings that the screens edit, read back at start from
 * SessionManager.getRecordsList().
 */
public class BaseClass extends Application {

    private static BaseClass applicationInstance;
    public ArrayList<RecordingItem> recordingItems=new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        applicationInstance=this;
        String list=new SessionManager(this).getRecordsList();
        // An empty string means nothing was stored yet; the list then stays empty.
        if(!list.equals("")) {
            recordingItems = new Gson().fromJson(list, new TypeToken<ArrayList<RecordingItem>>() {
            }.getType());
        }
    }

    public static BaseClass getApplicationInstance() {
        return applicationInstance;
    }
}
