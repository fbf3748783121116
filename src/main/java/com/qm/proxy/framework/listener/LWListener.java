/*
 * Groups the callback interfaces that hand asynchronous results back to the caller. Each nested
 * interface has a single onFinished method taking an int status code and a payload. Depending on
 * the operation, the payload is a JSONObject, a UserData, a String, or a message plus a
 * JSONObject. FAIL and SUCCESS are the status values declared next to them.
 */
package com.qm.proxy.framework.listener;

import com.qm.proxy.framework.util.UserData;

import org.json.JSONObject;

public class LWListener {
    /**
     * Status values to compare the code argument of an onFinished against: negative one for
     * failure, one for success.
     */
    public static final int FAIL = -1;
    public static final int SUCCESS = 1;

    public interface onActiveListener {
        void onFinished(int code, JSONObject data);
    }

    public interface onRegisterListener {
        void onFinished(int code, UserData userData);
    }

    public interface onOrderListener {
        void onFinished(int code, JSONObject data);
    }

    public interface onCheckOrderListener {
        /**
         * The only callback here that carries a separate String message alongside the JSON
         * payload.
         */
        void onFinished(int code, String message, JSONObject data);
    }

    public interface onThirdLoginListener {
        void onFinished(int code, UserData userData);
    }

    public interface onLoginListener {
        void onFinished(int code, UserData userData);
    }

    public interface onForgetAccountListener {
        void onFinished(int code, JSONObject data);
    }

    public interface onGooglePayListener {
        void onFinished(int code, JSONObject data);
    }

    public interface onLwAccountListener {
        void onFinished(int code, JSONObject data);
    }

    public interface onLwHostListener {
        void onFinished(int code, JSONObject data);
    }

    public interface onAuthLoginListener {
        void onFinished(int code, JSONObject data);
    }

    public interface onAuthOrderListener {
        void onFinished(int code, JSONObject data);
    }

    public interface onGoodsIdGetSkuDetailListener {
        void onFinished(int code, String data);
    }

    public interface onCustomerGetPointListener {
        void onFinished(int code, JSONObject data);
    }
}
