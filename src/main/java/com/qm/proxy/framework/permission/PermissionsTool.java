package com.qm.proxy.framework.permission;

import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

public class PermissionsTool {
    /**
     * True from API 23, where runtime permissions apply.
     */
    public static boolean isVersionCodeM() {
        if (Build.VERSION.SDK_INT >= 23) {
            return true;
        }
        return false;
    }

    /**
     * Returns a new list, never null, of the permissions not granted to this process. Empty input
     * gives an empty list.
     */
    public static List<String> getDeniedList(Context context, String... permissions) {
        List<String> deniedList = new ArrayList<>();
        if (permissions.length == 0) {
            return deniedList;
        }
        for (String permission : permissions) {
            // -1 is PackageManager.PERMISSION_DENIED for this pid and uid.
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) == -1) {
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
