/*
 * Adds a user-info JSON object to the code and message kept by the base result and hands it back
 * unchanged through its getter.
 */
package com.qm.sdk.result;

import org.json.JSONObject;

public class LcwwLoginResult extends LcwwBaseResult {
    private JSONObject userInfo;

    public LcwwLoginResult(int code, String msg, JSONObject userInfo) {
        super(code, msg);
        this.userInfo = userInfo;
    }

    public JSONObject getUserInfo() {
        return userInfo;
    }

}
