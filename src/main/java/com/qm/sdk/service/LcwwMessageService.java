/*
 * Starts a background Timer that asks a customer-service getPoint URL for the current user's
 * points, once at once and then every five minutes. It appends the logged-in uid to that URL as a
 * query parameter. Callers use the getInstance object only as a launcher. initPush stores a
 * Context in a static field, and startPush and stopPush start or stop the service through that
 * Context. The service object Android creates owns the timer: each onStartCommand cancels any
 * earlier timer before scheduling a new one, and onDestroy cancels it and clears the static
 * instance.
 */
package com.qm.sdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.qm.proxy.framework.LcwwProxyConfig;
import com.qm.proxy.framework.util.LWHttpUtil;
import com.qm.proxy.openapi.WDSdk;
import com.qm.util.base.LWLogUtil;
import com.qm.util.base.PlatformConfig;

import java.util.Timer;
import java.util.TimerTask;

public class LcwwMessageService extends Service {
    /**
     * Built lazily by getInstance with double-checked locking; volatile so another thread never
     * sees a half-built object.
     */
    private static volatile LcwwMessageService instance = null;
    /**
     * Static, so the Context saved through the getInstance object is also what startPush and
     * stopPush use later.
     */
    private static Context mCtx = null;
    //暂时标识是否注册过推送服务
    private boolean isPush = false;
    /**
     * Replaced on every onStartCommand and cancelled in onDestroy; null while no polling is
     * scheduled.
     */
    private Timer messageTimer = null;
    //5分钟
    private final long pushTime = 5 * 60 * 1000L;

    /**
     * 客服getPoint接口
     */
    private final String URL_CUSTOMER_GETPOINT = PlatformConfig.getInstance().getData("LW_CUSTOMER_GETPOINT_URL",
            "https://customer.sdkvendor.example/home/customer/getPoint");

    public static LcwwMessageService getInstance() {
        if (instance == null) {
            synchronized (LcwwMessageService.class) {
                if (instance == null) {
                    instance = new LcwwMessageService();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LWLogUtil.d("LcwwMessageService onStartCommand");
        // Cancelling first means repeated startService calls leave one polling timer, not one per
        // call.
        if (messageTimer != null) {
            isPush = false;
            messageTimer.cancel();
            messageTimer = null;
        }
        TimerTask messageTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Skips the request while no user data is present, or after isPush has been
                // cleared by a cancel.
                if (isPush&& LcwwProxyConfig.getInstance().getUserData()!=null) {
                    String uid = LcwwProxyConfig.getInstance().getUserData().getUid();
                    // For uid 42 the request goes to the configured getPoint URL followed by
                    // ?uid=42.
                    String getPointUrl = URL_CUSTOMER_GETPOINT + "?uid=" + uid;
                    LWHttpUtil.customerGetPoint(getPointUrl);

                }
            }
        };

        messageTimer = new Timer();
        if (messageTimer != null) {
            isPush = true;
            // A delay of 0 runs the first poll right away, then every pushTime milliseconds on the
            // timer's own thread.
            messageTimer.schedule(messageTimerTask, 0, pushTime);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void initPush(Context mContext) {
        LWLogUtil.d("LcwwMessageService init");
        mCtx = mContext;
    }

    public void startPush() {
        LWLogUtil.d("LcwwMessageService start push");
        // Falls back to the SDK's current activity when initPush was never called.
        if (mCtx == null) {
            mCtx = WDSdk.getInstance().getActivity();
        }
        Intent intentService = new Intent(mCtx, LcwwMessageService.class);
        mCtx.startService(intentService);
    }

    public void stopPush() {
        LWLogUtil.d("LcwwMessageService stop push");
        if (mCtx == null) {
            mCtx = WDSdk.getInstance().getActivity();
        }
        Intent intentService = new Intent(mCtx, LcwwMessageService.class);
        mCtx.stopService(intentService);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LWLogUtil.d("LcwwMessageService onDestroy");
        if (messageTimer != null) {
            isPush = false;
            messageTimer.cancel();
            messageTimer = null;
        }
        // Clearing the field makes the next getInstance call build a fresh launcher object.
        if (instance != null) {
            instance = null;
        }
    }
}
