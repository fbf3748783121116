/*
 * Keeps the SDK's shared state in one object: the game activity, the game's result callback, the
 * last role info of each kind and the last payment asked for. init must run before anything that
 * reads the activity, since getUUID and the settings lookup in PlatformConfig both reach it
 * through getActivity. Role and payment calls record their argument first and then fire a
 * statistics event, so later reads such as reportPaySuc see what the game last sent. Lifecycle
 * calls go to the channel and then to the statistics plugin, while onNewIntent, onActivityResult
 * and onKeyDown go to the channel alone.
 */
package com.qm.proxy.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.qm.game.lw.LCWWSDK;
import com.qm.proxy.framework.LcwwProxyConfig;
import com.qm.proxy.framework.bean.WDPayParam;
import com.qm.proxy.framework.bean.WDRoleParam;
import com.qm.proxy.framework.callback.LCWWResultCallback;
import com.qm.proxy.framework.plugin.LwPay;
import com.qm.proxy.framework.plugin.LwStatistics;
import com.qm.proxy.framework.plugin.LwUrl;
import com.qm.proxy.framework.util.LWHttpUtil;
import com.qm.proxy.framework.util.LanguageUtil;
import com.qm.proxy.framework.util.UserData;
import com.qm.util.base.PlatformConfig;

import java.util.UUID;

import org.xutils.x;

/**
 * The SDK's facade: the game's bridge and the SDK's own classes reach the channel code
 * (LCWWSDK), the pay/url plugins and the statistics plugins through this one object.
 */
public class WDSdk {
    /**
     * Created lazily by getInstance; every caller shares this one object and its fields.
     */
    private static WDSdk instance;
    /**
     * Null until init runs; getUUID dereferences it, so init must come first.
     */
    private FragmentActivity mActivity;
    /**
     * The game's callback, stored here so other SDK classes can fetch it with getResultCallback;
     * null until the game sets it.
     */
    private LCWWResultCallback mResultCallback;
    /**
     * Each role field holds the last argument of enterGame, createRole or roleUpLevel, and stays
     * null until that call is made.
     */
    private WDRoleParam mEnterRoleInfo;
    private WDRoleParam mCreateRoleInfo;
    private WDRoleParam mLevelUpRoleInfo;
    /**
     * Last argument of pay; reportPaySuc reports it, or an empty WDPayParam if pay was never
     * called.
     */
    private WDPayParam mPayParam;

    private WDSdk() {
    }

    /**
     * synchronized so two first calls from different threads cannot each build an instance.
     */
    public static synchronized WDSdk getInstance() {
        if (instance == null) {
            instance = new WDSdk();
        }
        return instance;
    }

    public FragmentActivity getActivity() {
        return mActivity;
    }

    /**
     * The activity is kept first: the settings and LWBaseDialog (once, at class load) read it.
     * The init request's answer reaches the game as result 1 (or 2) through LCWWPlatform.
     */
    public void init(FragmentActivity activity) {
        mActivity = activity;
        // xUtils gets the application before any plugin or channel setup below runs.
        x.Ext.init(activity.getApplication());
        LwPay.getInstance().init();
        LwUrl.getInstance().init();
        LwStatistics.getInstance().init(activity);
        LwStatistics.getInstance().initStatisticsSDK(activity);
        LCWWSDK.getInstance().applicationOnCreate(activity.getApplicationContext());
        LCWWSDK.getInstance().initChannelSDK();
        LWHttpUtil.initSDK(activity);
    }

    public void setResultCallback(LCWWResultCallback callback) {
        mResultCallback = callback;
    }

    public LCWWResultCallback getResultCallback() {
        return mResultCallback;
    }

    public void login() {
        LCWWSDK.getInstance().login();
    }

    public void logout() {
        LCWWSDK.getInstance().logout();
    }

    public void pay(WDPayParam param) {
        // Recorded before the pay plugin is called, so reportPaySuc reports this purchase.
        mPayParam = param;
        LwPay.getInstance().pay(param);
    }

    public void goCustomerService() {
        LwUrl.getInstance().customerUrl();
    }

    public UserData getUserData() {
        return LcwwProxyConfig.getInstance().getUserData();
    }

    public boolean isCpExitGame() {
        // Only a value equal to "true", ignoring case, gives true. A missing key, or a call made
        // before init when PlatformConfig has no activity, yields "false". The back-key test shows
        // that "true" hands exit to the game as result 12.
        return Boolean.parseBoolean(PlatformConfig.getInstance().getData("LW_CP_EXIT_GAME", "false"));
    }

    /** Runs at once when already on the main thread, else posts to it. */
    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * A random id made on the first call and kept in the app's preferences from then on.
     */
    public String getUUID() {
        // Uses the "lw_device" preferences of the activity stored by init.
        SharedPreferences sp = mActivity.getSharedPreferences("lw_device", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", "");
        // An empty string means nothing has been saved yet. A random UUID is made and stored with
        // commit, so it is written before this returns, and every later call returns the same
        // text.
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    public String getSdkLanguage() {
        return LanguageUtil.getSdkLanguage();
    }

    // Role info and statistics
    public WDRoleParam getOnEnterRoleInfo() {
        return mEnterRoleInfo;
    }

    public WDRoleParam getOnCreateRoleInfo() {
        return mCreateRoleInfo;
    }

    public WDRoleParam getOnLevelUpRoleInfo() {
        return mLevelUpRoleInfo;
    }

    public void enterGame(WDRoleParam role) {
        mEnterRoleInfo = role;
        logEvent("enter_game");
    }

    public void createRole(WDRoleParam role) {
        mCreateRoleInfo = role;
        logEvent("create_role");
    }

    public void roleUpLevel(WDRoleParam role) {
        mLevelUpRoleInfo = role;
        logEvent("role_level_up");
    }

    public void reportFinishGuide(WDRoleParam role) {
        logEvent(LwStatistics.FINISH_GUIDE);
    }

    public void logEvent(String eventName) {
        LwStatistics.getInstance().setEvent(eventName);
    }

    public void reportLoginSuc() {
        UserData user = getUserData();
        // With no logged-in user an empty uid is reported, so the call never meets a null user.
        LwStatistics.getInstance().setLoginSuccessBusiness(user != null ? user.getUid() : "");
    }

    /**
     * The last purchase asked for names the payment (its order id is filled in by LCWWSDK).
     */
    public void reportPaySuc() {
        // With no recorded purchase a fresh WDPayParam is used, so the getters below never run on
        // null; the fifth argument is always an empty string.
        WDPayParam p = mPayParam != null ? mPayParam : new WDPayParam();
        LwStatistics.getInstance().setPayment(p.getProductName(), p.getProductId(), p.getOrderID(),
                p.getPayWay(), "", p.getPrice());
    }

    public void splashLog() {
        logEvent("splash");
    }

    public void getPermissonLog() {
        logEvent("get_permission");
    }

    public void gameServicesLog() {
        logEvent("server_choose");
    }

    public void checkGameUpdateLog() {
        logEvent("check_game_update");
    }

    public void loadGameResLog() {
        logEvent("load_game_res");
    }

    // Lifecycle and activity callbacks forwarded by the game activity
    public void onCreate(Bundle savedInstanceState) {
        // Only the statistics plugin gets onCreate; the channel's own application setup already
        // ran in init.
        LwStatistics.getInstance().onCreate(savedInstanceState);
    }

    public void onStart() {
        LCWWSDK.getInstance().onStart();
        LwStatistics.getInstance().onStart();
    }

    public void onRestart() {
        LCWWSDK.getInstance().onRestart();
        LwStatistics.getInstance().onRestart();
    }

    public void onResume() {
        LCWWSDK.getInstance().onResume();
        LwStatistics.getInstance().onResume();
    }

    public void onPause() {
        LCWWSDK.getInstance().onPause();
        LwStatistics.getInstance().onPause();
    }

    public void onStop() {
        LCWWSDK.getInstance().onStop();
        LwStatistics.getInstance().onStop();
    }

    public void onDestroy() {
        LCWWSDK.getInstance().onDestroy();
        LwStatistics.getInstance().onDestroy();
    }

    public void onNewIntent(Intent intent) {
        LCWWSDK.getInstance().onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LCWWSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The channel's answer is returned unchanged; the game activity falls back to its own
        // onKeyDown only when this is false.
        return LCWWSDK.getInstance().onKeyDown(keyCode, event);
    }
}
