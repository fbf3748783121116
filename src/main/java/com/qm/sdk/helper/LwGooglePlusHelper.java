/*
 * Drives Google sign-in through static state shared by all calls. initGooglePlus stores the
 * activity, reads the client id from config, builds a GoogleApiClient on the first call that asks
 * for an ID token, email and id, optionally signs out first, then launches the sign-in intent
 * under RC_SIGN_IN. The host activity must pass the matching result data to handleSignInResult. On
 * success that sends the token as a third-party login unless bind mode is on; otherwise it hides
 * the progress bar and shows a failure tip. initGooglePlusOnstart and initGooglePlusOnstop connect
 * and disconnect the client along the activity lifecycle.
 */
package com.qm.sdk.helper;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.qm.proxy.framework.LcwwProxyConfig;
import com.qm.proxy.framework.util.LWHttpApi;
import com.qm.proxy.framework.util.LWHttpUtil;
import com.qm.proxy.framework.util.ProgressBarUtil;
import com.qm.proxy.openapi.WDSdk;
import com.qm.util.base.LWLogUtil;

import java.util.TreeMap;

public class LwGooglePlusHelper {
    private static FragmentActivity mActivity;
    private static String mClientId="";
    private static GoogleApiClient mGoogleApiClient;
    /**
     * Request code the host compares in onActivityResult before calling handleSignInResult.
     */
    public static  int RC_SIGN_IN = 10000;
    /**
     * Set through setIsSignOut and used up by the next initGooglePlus, which clears it.
     */
    private static boolean isSignOut;
    static {
        isSignOut =false;
    }

    /**
     * 初始化
     */
    public static void initGooglePlus(FragmentActivity activity){
        mActivity=activity;
        mClientId = LcwwProxyConfig.getGooglePlusId();
        // Later calls keep the client built on the first call and only update mActivity and
        // mClientId.
        if(mGoogleApiClient==null) {
            LWLogUtil.d("google初始化 开始 mClientId="+mClientId+" mActivity="+mActivity);
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(mClientId).requestEmail().requestId().build();
            LWLogUtil.d("google初始化 开始 gso="+gso+" Auth.GOOGLE_SIGN_IN_API="+ Auth.GOOGLE_SIGN_IN_API);
            // The same logging-only failure listener class is registered twice, once through
            // enableAutoManage and once directly.
            mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                    .enableAutoManage(mActivity, new MyGoogleConnectionFaliedListeners())
                    .addConnectionCallbacks(new MyGoogleConnectionCallbacks())
                    .addOnConnectionFailedListener(new MyGoogleConnectionFaliedListeners()).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

        }
        LWLogUtil.d("google初始化完毕");
        // googleSignOut does nothing unless the client is already connected, yet the flag is
        // cleared either way.
        if(isSignOut){
            googleSignOut();
            isSignOut=false;
        }
        googleLogin();
    }

    public static void setIsSignOut(boolean flag){
        isSignOut=flag;
    }
    /**
     * 拉取google登录
     */
    private static void googleLogin() {
        LWLogUtil.d("googleLogin 开始");
        // The progress bar is shown here. handleSignInResult hides it wherever no login request is
        // sent.
        ProgressBarUtil.showProgressBar(mActivity);
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // The outcome comes back to the host's onActivityResult under RC_SIGN_IN.
        mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);

    }

    /**
     * 清楚登录态
     */
    public static void googleSignOut(){
        if (mGoogleApiClient == null)  return;
        if (!mGoogleApiClient.isConnected())  return;
        // The sign-out result is ignored.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
            }
        });
    }

    public static void initGooglePlusOnstart() {
        if(mGoogleApiClient!=null) {
            mGoogleApiClient.connect();
        }
    }
    public static void initGooglePlusOnstop() {
        if(mGoogleApiClient!=null&&mGoogleApiClient.isConnected()) {
            // Detaches lifecycle auto-management, then disconnects; the client object stays, so
            // initGooglePlusOnstart can connect it again.
            mGoogleApiClient.stopAutoManage(mActivity);
            mGoogleApiClient.disconnect();
        }
    }
    public static void handleSignInResult(Intent data) {
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        // With no result, the client stops and the SDK result callback gets code 4 with null data;
        // the other failure paths below skip that callback.
        if(result==null){
            LWLogUtil.d("handleSignInResult: result is null，google登录失败");
            ProgressBarUtil.hideProgressBar(mActivity);
            initGooglePlusOnstop();
            LWHttpUtil.showTips(LWHttpApi.THHRIDLOGINFAIL);
            WDSdk.getInstance().getResultCallback().onResult(4, null);
            return;
        }
        LWLogUtil.d("handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            LWLogUtil.d("google登录成功 = " + acct);
            if (acct != null) {//google登录成功
                // TreeMap sorts keys by String order, uppercase first, so the order is IdToken,
                // client_id, login_type.
                TreeMap<String, Object> pMap = new TreeMap<>();
                // In bind mode a successful sign-in sends nothing and only hides the progress bar.
                if (!LcwwProxyConfig.isBindMode()) {
                    pMap.put("login_type", "6");//登录的类型  6=google登录
                    pMap.put("client_id", mClientId);
                    pMap.put("IdToken", acct.getIdToken());//用于google自己验证token
                    LWHttpUtil.ThirdLogin(mActivity, pMap);
                } else {
                    ProgressBarUtil.hideProgressBar(mActivity);
                }
            } else {
                ProgressBarUtil.hideProgressBar(mActivity);
                LWHttpUtil.showTips(LWHttpApi.THHRIDLOGINFAIL);
            }
        } else {
            // A failed sign-in stops the client, so a later attempt needs initGooglePlusOnstart or
            // a new init.
            ProgressBarUtil.hideProgressBar(mActivity);
            initGooglePlusOnstop();
            LWHttpUtil.showTips(LWHttpApi.THHRIDLOGINFAIL);
            LWLogUtil.d("google 登录失败:" + result.getStatus());
        }
    }

    /**
     * Failures are only logged; the sign-in result still arrives through handleSignInResult.
     */
    private static class MyGoogleConnectionFaliedListeners implements GoogleApiClient.OnConnectionFailedListener {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            LWLogUtil.d("google登录-->onConnectionFailed,connectionResult=="+connectionResult);
        }
    }
    private static class MyGoogleConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {

        @Override
        public void onConnected(@Nullable Bundle bundle) {
            LWLogUtil.d("google登录-->onConnected,bundle=="+bundle);
        }

        @Override
        public void onConnectionSuspended(int cause) {
            LWLogUtil.d("google登录-->onConnectionSuspended,i=="+cause);
        }
    }
}
