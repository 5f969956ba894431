/*
 * Checks Permissions against seven runtime permissions. isPermissionAllowed is false while any one
 * is missing and true once all are granted. checkPermissions requests them only when one is
 * missing.
 */
package com.taltero.callrecorder.utils;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    private static final String[] CHECKED = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_SMS, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void allowedOnlyWithAllSevenAndRequestsWhenOneIsMissing() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Permissions permissions = new Permissions(activity);
        // Grants the first six, leaving WRITE_EXTERNAL_STORAGE missing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Arrays.copyOf(CHECKED, 6));
        assertFalse(permissions.isPermissionAllowed());

        permissions.checkPermissions();
        String[] requested = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // The request holds eight names: all seven checked ones plus one more.
        assertEquals(8, requested.length);
        assertTrue(Arrays.asList(requested).containsAll(Arrays.asList(CHECKED)));

        // Granting the last one makes the check pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CHECKED[6]);
        assertTrue(permissions.isPermissionAllowed());
        Activity other = Robolectric.setupActivity(Activity.class);
        // A fresh activity with every permission granted gets no permission request at all.
        new Permissions(other).checkPermissions();
        assertNull(shadowOf(other).getLastRequestedPermission());
    }
}
