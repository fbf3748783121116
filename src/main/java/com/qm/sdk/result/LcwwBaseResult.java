/*
 * Carries a code and a message that are fixed at construction and exposed through getters only.
 */
package com.qm.sdk.result;

/**
 * A result code with its message.
 */
public class LcwwBaseResult {
    private int code;
    private String msg;

    public LcwwBaseResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
