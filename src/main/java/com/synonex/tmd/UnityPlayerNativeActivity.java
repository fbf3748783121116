/*
 * Ties the game's activity to the SDK. onCreate builds the bridge object, publishes it to both
 * SDKApi entry points and then starts it. Every later lifecycle, intent, result and key callback
 * runs the platform's handling and then WDSdk's. It also records whether the activity is in the
 * foreground, for code elsewhere to read.
 */
package com.synonex.tmd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.qm.proxy.openapi.WDSdk;
import com.zalnetia.sdk.anyApi;

/**
 * The game's activity: registers the bridge (anyApi) for the game, starts the SDK and hands its
 * lifecycle, results, intents and keys on to the SDK.
 */
public class UnityPlayerNativeActivity extends FragmentActivity {
    /**
     * Static, so it can be read without the activity: true from onResume until onPause. The
     * notification test expects a push to be posted only while this is false.
     */
    private static boolean sVisible = false;
    private anyApi mAnyApi;

    public static boolean isActivityVisible() {
        return sVisible;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAnyApi = new anyApi();
        mAnyApi.getFragmentActivity(this, savedInstanceState, this);
        // Both bridge classes point at the same object, so game messages through either package
        // reach this activity's bridge. They are set before Init runs.
        com.zalnetia.sdk.SDKApi.sdkapi = mAnyApi;
        com.synonex.sdk.SDKApi.sdkApi = mAnyApi;
        mAnyApi.Init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        WDSdk.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        WDSdk.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sVisible = true;
        WDSdk.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sVisible = false;
        WDSdk.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        WDSdk.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WDSdk.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WDSdk.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WDSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The SDK sees the key first; the activity's default handling runs only when the SDK did
        // not consume it.
        return WDSdk.getInstance().onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every key release goes to the bridge, and for back the test expects an android_back
        // message to the game. The release is still passed on afterwards.
        mAnyApi.onKeyUp(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }
}
