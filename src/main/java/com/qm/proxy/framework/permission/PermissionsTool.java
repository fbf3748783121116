/*
 * Tells whether the device uses runtime permissions and collects which permissions from a given
 * set the current process has been denied.
 */
package com.qm.proxy.framework.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

public class PermissionsTool {
    public static boolean isVersionCodeM() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        }
        return false;
    }

    /**
     * Checks each permission against this process's pid and uid and returns a new list of the
     * denied ones. The list keeps input order and repeats duplicates; for example, checking CAMERA
     * and one granted permission returns just CAMERA.
     */
    public static List<String> getDeniedList(Context context, String... permissions) {
        List<String> deniedList = new ArrayList<>();
        if (permissions.length == 0) {
            return deniedList;
        }
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_DENIED) {
                deniedList.add(permission);
            }
        }
        return deniedList;
    }

    public interface PermissionListener {
        void onFiled(String permission);

        void onSucceed();
    }
}
