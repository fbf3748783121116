/*
 * Checks whether runtime permissions are granted, and declares a callback interface that reports
 * which permissions of a request were granted and which were denied.
 */
package com.qm.proxy.framework.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.List;

public class PermissionUtils {
    private static final String DIALOG_TAG = "RationaleDialogFragmentCompat";
    private static final String TAG = PermissionUtils.class.getCanonicalName();

    public static boolean hasPermissions(Context context, String... perms) {
        // Below Android 6.0 (API 23), permissions are granted at install time, so every permission
        // is treated as held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Returns false at the first permission not granted; an empty perms array skips the loop
        // and returns true.
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {
        void onPermissionDenied(int requestCode, List<String> perms);

        void onPermissionGranted(int requestCode, List<String> perms);
    }
}
