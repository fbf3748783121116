/*
 * Checked exception whose only constructor takes a message string.
 */
package com.qm.sdk.exception;

/**
 * sdk的错误类，继承于Exception
 */

public class LcwwException extends Exception{

    public LcwwException(String msg) {
        super(msg);
    }
}
