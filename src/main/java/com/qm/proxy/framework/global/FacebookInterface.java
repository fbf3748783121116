/*
 * Declares the callback type that FBOpenApi uses to return a Facebook login result.
 */
package com.qm.proxy.framework.global;

/**
 * The listener through which FBOpenApi reports a Facebook login.
 */
public class FacebookInterface {

    /**
     * resultCode 1: info is a JSON object with appID, userID, tokenString and fb_private;
     * otherwise info is a message.
     */
    public interface OnFacebookLoginListener {
        /**
         * FBOpenApi passes 2 when the login is cancelled, and LWListener.FAIL on an error or when
         * called before init.
         */
        void onFacebookLoginFinished(int resultCode, String info);
    }
}
