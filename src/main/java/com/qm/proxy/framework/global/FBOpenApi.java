/*
 * Runs the Facebook login for the SDK through one process-wide instance. initSdk must come first:
 * it initializes the Facebook SDK once and registers the shared login callback on a
 * CallbackManager. The host activity must forward its onActivityResult here, or that callback
 * never fires. FBlogin stores a single pending listener and starts the login. The callback turns
 * the result into a code and text and hands it to finish, which clears the listener before
 * reporting.
 */
package com.qm.proxy.framework.global;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.qm.proxy.framework.listener.LWListener;
import com.qm.util.base.LWLogUtil;
import com.qm.util.base.PlatformConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Facebook login for the SDK, on the Facebook SDK: initialized with the app id from the settings
 * (LW_FACEBOOK_APP_ID), logs in with read permissions and reports the access token.
 */
public class FBOpenApi {
    private static final String TAG = "FBOpenApi";
    /** resultCode of onFacebookLoginFinished when the player cancels the login. */
    private static final int LOGIN_CANCELED = 2;
    private static FBOpenApi instance;

    private Activity mActivity;
    private CallbackManager mCallbackManager;
    private FacebookInterface.OnFacebookLoginListener mLoginListener;

    private FBOpenApi() {
    }

    public static synchronized FBOpenApi getInstance() {
        if (instance == null) {
            instance = new FBOpenApi();
        }
        return instance;
    }

    /**
     * Calling this again only replaces the activity: the SDK is initialized and the callback
     * registered at most once until onDestroy.
     */
    public void initSdk(Activity activity) {
        mActivity = activity;
        if (!FacebookSdk.isInitialized()) {
            String appId = PlatformConfig.getInstance().getData("LW_FACEBOOK_APP_ID", "");
            if (appId.length() > 0) {
                // otherwise the SDK reads the manifest's com.facebook.sdk.ApplicationId
                FacebookSdk.setApplicationId(appId);
            }
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }
        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(mCallbackManager, mLoginCallback);
        }
    }

    /**
     * Permissions come as one comma-separated string: " email, public_profile,," becomes [email,
     * public_profile], with blank entries dropped. A new call replaces any listener still waiting,
     * so the earlier caller is never answered.
     */
    public void FBlogin(String permissions, FacebookInterface.OnFacebookLoginListener listener) {
        mLoginListener = listener;
        // Before initSdk or after onDestroy nothing could receive the result, so the failure is
        // reported at once.
        if (mActivity == null || mCallbackManager == null) {
            finish(LWListener.FAIL, "facebook sdk not initialized");
            return;
        }
        List<String> list = new ArrayList<>();
        for (String permission : permissions.split(",")) {
            if (permission.trim().length() > 0) {
                list.add(permission.trim());
            }
        }
        LoginManager.getInstance().logInWithReadPermissions(mActivity, list);
    }

    /**
     * The login result reaches mLoginCallback only after the activity result passes through the
     * CallbackManager.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * These lifecycle hooks do nothing; only onActivityResult and onDestroy affect the login.
     */
    public void onResume() {
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    /**
     * After this, FBlogin fails until initSdk registers a fresh CallbackManager.
     */
    public void onDestroy() {
        if (mCallbackManager != null) {
            LoginManager.getInstance().unregisterCallback(mCallbackManager);
            mCallbackManager = null;
        }
    }

    private FacebookCallback<LoginResult> mLoginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            AccessToken token = loginResult.getAccessToken();
            JSONObject js = new JSONObject();
            try {
                JSONObject fbPrivate = new JSONObject();
                fbPrivate.put("user_id", token.getUserId());
                // The token's permission set becomes a JSON array, for example
                // ["email","public_profile"].
                fbPrivate.put("permissions", new JSONArray(token.getPermissions()));
                js.put("appID", token.getApplicationId());
                js.put("userID", token.getUserId());
                js.put("tokenString", token.getToken());
                // fb_private is stored as a string that holds JSON, so readers must parse it a
                // second time.
                js.put("fb_private", fbPrivate.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            finish(1, js.toString());
        }

        @Override
        public void onCancel() {
            finish(LOGIN_CANCELED, "facebook login canceled");
        }

        @Override
        public void onError(FacebookException error) {
            finish(LWListener.FAIL, "facebook login failed: " + error.getMessage());
        }
    };

    /**
     * The listener is cleared before it is called, so each login reports at most once. A listener
     * that starts another login from inside its callback keeps that new listener.
     */
    private void finish(int resultCode, String info) {
        LWLogUtil.d(TAG, "facebook login " + resultCode);
        FacebookInterface.OnFacebookLoginListener listener = mLoginListener;
        mLoginListener = null;
        if (listener != null) {
            listener.onFacebookLoginFinished(resultCode, info);
        }
    }
}
