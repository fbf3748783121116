/*
 * Holds static state shared across the SDK: a flag recording whether initialization succeeded, and
 * the latest callback stored by login, pay or CheckAndLogin.
 */
package com.qm.sdk;

import com.qm.sdk.listener.LccwCallBack;

public class LCWWConfigManager {

    private static boolean sSDKInit = false;
    private static LccwCallBack sCallBack = null;

    public static boolean isSDKInit() {
        return sSDKInit;
    }

    public static void setSDKInitSuccess(boolean isSuccess) {
        LCWWConfigManager.sSDKInit = isSuccess;
    }

    public static LccwCallBack getCallBack() {
        return sCallBack;
    }

    public static void setCallBack(LccwCallBack callBack) {
        LCWWConfigManager.sCallBack = callBack;
    }
}
