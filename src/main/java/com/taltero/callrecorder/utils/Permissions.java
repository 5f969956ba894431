/*
 * Checks a fixed set of runtime permissions and asks the user for them when any is missing. A
 * caller builds it with a Context, then calls checkPermissions, which requests only when
 * isPermissionAllowed finds a permission not granted. The answer arrives later in the Activity's
 * permission callback, tagged with PERMISSIONS_CODE.
 */
package com.taltero.callrecorder.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class Permissions {
    /**
     * Request code echoed back to the Activity's onRequestPermissionsResult so it can match this
     * request; public and non-final, so any code can change it.
     */
    public static int PERMISSIONS_CODE = 23;
    private Context mContext;

    /**
     * The Context must be an Activity for requestPermissions to work, since it is cast there and
     * another Context type would throw ClassCastException.
     */
    public Permissions(Context mContext) {
        this.mContext = mContext;
    }

    public void checkPermissions(){
        if (!isPermissionAllowed()) {
            // Ask for the permissions when any of them is not granted yet
            requestPermissions();
        }
    }

    public boolean isPermissionAllowed() {
        int resultReadPhoneState = ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_PHONE_STATE);
        int resultCallPhone = ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.CALL_PHONE);
        int resultReadContacts = ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_CONTACTS);
        int resultReadCallLog = ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_CALL_LOG);
        int resultReadSms = ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_SMS);
        int resultRecordAudio = ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.RECORD_AUDIO);
        int resultWriteStorage = ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Every one of the seven must be granted; a single denial gives false.
        return resultReadPhoneState == PackageManager.PERMISSION_GRANTED &&
                resultCallPhone == PackageManager.PERMISSION_GRANTED &&
                resultReadContacts == PackageManager.PERMISSION_GRANTED &&
                resultReadCallLog == PackageManager.PERMISSION_GRANTED &&
                resultReadSms == PackageManager.PERMISSION_GRANTED &&
                resultRecordAudio == PackageManager.PERMISSION_GRANTED &&
                resultWriteStorage == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissions(){
        // Returns at once; the system dialog answers later, so callers cannot read the outcome
        // right after this call.
        ActivityCompat.requestPermissions((Activity)mContext,
                new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.READ_CALL_LOG,
                        Manifest.permission.READ_SMS,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.PROCESS_OUTGOING_CALLS,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_CODE);
    }
}
