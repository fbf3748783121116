/*
 * Entry point the game calls for initialization, login, logout, payment and exit, kept as one
 * lazily created shared instance. Initialization registers an activation listener. That listener's
 * result sets the init flag in LCWWConfigManager and is forwarded to the WDSdk result callback,
 * and logout does nothing useful until that flag is true. Login and payment store the caller's
 * callback in LCWWConfigManager first, so later result handlers read it from there. Login itself
 * is handed to BasicLoginLogic. The logged-in user is held by LcwwProxyConfig, separate from this
 * instance's own mUserData field.
 */
package com.qm.sdk;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.qm.proxy.framework.LcwwProxyConfig;
import com.qm.proxy.framework.listener.LWListener;
import com.qm.proxy.framework.util.AppUtil;
import com.qm.proxy.framework.util.SharedPreferencesHelper;
import com.qm.proxy.framework.util.StringUtil;
import com.qm.proxy.framework.util.ToastUtil;
import com.qm.proxy.framework.util.UserData;
import com.qm.proxy.framework.util.UserDateCacheUtil;
import com.qm.proxy.framework.util.sdkStatistics;
import com.qm.proxy.openapi.WDSdk;
import com.qm.sdk.activity.BasicLoginLogic;
import com.qm.sdk.exception.LcwwException;
import com.qm.sdk.helper.LwGooglePlusHelper;
import com.qm.sdk.listener.LccwCallBack;
import com.qm.sdk.result.LcwwBaseResult;
import com.qm.sdk.result.LcwwLoginResult;
import com.qm.util.base.LWLogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LCWWPlatform {


    private static LCWWPlatform sPlatform = null;
    /**
     * Zero-length array used only as the monitor object for getInstance.
     */
    private static byte[] lock = new byte[0];

    private UserData mUserData;


    public static LCWWPlatform getInstance() {
        // The unlocked check skips synchronization once the instance exists; the second check
        // inside the lock stops two threads that both saw null from each creating an instance.
        if (sPlatform == null) {
            synchronized (lock) {
                if (sPlatform == null) {
                    sPlatform = new LCWWPlatform();
                }
            }
        }
        return sPlatform;
    }

    /**
     * 用来回调方法
     */
    private void onCallBallWithMessage(Context context, int code, UserData userdata, String msg) {
        // The result goes to whichever callback was last stored in LCWWConfigManager, not one
        // passed in, so it reaches the caller of the most recent login, pay or CheckAndLogin.
        LccwCallBack<LcwwLoginResult> callBack = LCWWConfigManager.getCallBack();
        switch (code) {
            case LCWWResultCode.SUCCESS:
                if (callBack != null) {
                    // On success the user fields are packed as uid, account, token, review and
                    // fb_info; a JSONException is only printed, so the callback still fires with
                    // the keys added before it.
                    JSONObject js = new JSONObject();
                    try {
                            js.put("uid", userdata.getUid());
                            js.put("account", userdata.getPassport());
                            js.put("token", userdata.getSessionid());
                            js.put("review", userdata.getReview());
                            js.put("fb_info", userdata.getFb_private());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callBack.onCallback(new LcwwLoginResult(LCWWResultCode.SUCCESS, msg, js));
                }
                break;
            default:
                if (callBack != null) {
                    // Any non-success code is passed through with no message and no data.
                    callBack.onCallback(new LcwwLoginResult(code, null,null));
                }
                break;
        }
    }

    /**
     * 初始化sdk
     * @throws LcwwException
     */
    public void initSDK(FragmentActivity context) throws LcwwException {
        UserDateCacheUtil.setUserCenterCanWord(context,true);
        sdkStatistics.initWithKeyAndChannelId(context, "");
        // Nothing is reported synchronously; the outcome arrives later through this activation
        // listener, and only code 1 counts as success.
        LcwwProxyConfig.setActivieListener(new LWListener.onActiveListener() {
            @Override
            public void onFinished(int code, JSONObject jsobj) {
                if (code == 1) {
                    LWLogUtil.d("初始化成功");

                    JSONObject initInfo = new JSONObject();

                    try {
                        // The info sent to the game carries game, partner, ad channel and package
                        // ids from LcwwProxyConfig; an error while building it is printed and the
                        // partly filled object is still sent.
                        initInfo.put("game_id", LcwwProxyConfig.getGameId());
                        initInfo.put("partner_id", LcwwProxyConfig.getPartnerId());
                        initInfo.put("channel_id", LcwwProxyConfig.getAdChannel());
                        initInfo.put("game_pkg", LcwwProxyConfig.getPkgChannel());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The flag is set before the game is notified, so isSDKInit already returns
                    // true if the game calls logout from inside its result handler.
                    LCWWConfigManager.setSDKInitSuccess(true);
                    WDSdk.getInstance().getResultCallback().onResult(1, initInfo);

                } else {
                    LWLogUtil.e("初始化失败");
                    LCWWConfigManager.setSDKInitSuccess(false);
                    // Failure is forwarded as code 2 with a JSON message, after the flag has been
                    // cleared.
                    WDSdk.getInstance().getResultCallback().onResult(2, StringUtil.toJSON("{msg:'初始化失败'}"));
                }
            }
        });
    }
    /**
     * Stores the callback globally, then BasicLoginLogic.CheckAndLogin stores it again and picks
     * which login dialog to show.
     */
    public void login(Context context, LccwCallBack<LcwwLoginResult> callBack) {
        LCWWConfigManager.setCallBack(callBack);
        BasicLoginLogic.CheckAndLogin(context,callBack);
    }

    public void logout(Context context, LccwCallBack<LcwwBaseResult> logoutCallBack) {
        // Before a successful init, logout only reports FAILURE to the callback, if one is given,
        // and changes no state.
        if (!LCWWConfigManager.isSDKInit()) {
            if (logoutCallBack != null)
                logoutCallBack.onCallback(new LcwwBaseResult(LCWWResultCode.FAILURE, "未初始化"));
            return;
        }
        // Clears the logged-in user, marks Google sign-out, blanks the stored Facebook ids and
        // turns off auto-login. With fb_partner_uid and fb_uid empty,
        // BasicLoginLogic.facebookLogin takes the full Facebook SDK path next time instead of
        // logging in by stored ids.
        LcwwProxyConfig.getInstance().setUserData(null);
        LwGooglePlusHelper.setIsSignOut(true);
        SharedPreferencesHelper.getInstance().setCommonPreferences(context, Context.MODE_PRIVATE, "data", "fb_partner_uid", "");
        SharedPreferencesHelper.getInstance().setCommonPreferences(context, Context.MODE_PRIVATE, "data", "fb_uid", "");
        UserDateCacheUtil.setCanAutoLogin(context, false);
        if (logoutCallBack != null)
            logoutCallBack.onCallback(new LcwwBaseResult(LCWWResultCode.SUCCESS, "注销成功"));
    }

    /**
     * 支付
     * @param context       上下文
     * @param uid           用户uid
     * @param roleId        角色id
     * @param roleName      角色名字
     * @param serverId      服务器id
     * @param serverName    服务器名字
     * @param ext           所需透传参数
     * @param payWay        支付方式
     * @param productId     商品id
     * @param OrderId       cp订单号
     * @param partner       商品名字
     * @param money         商品价格
     * @param callback      回调对象
     */
    public void pay(Activity context, String uid, String roleId, String roleName, String serverId, String serverName, String ext, String payWay, String productId, final String OrderId, String partner, String money, LccwCallBack<LcwwBaseResult> callback) {

        // Login is checked against the user held by LcwwProxyConfig, which logout and exitGame set
        // to null; with no user a toast is shown and the callback is neither stored nor called.
        UserData userInfo = LcwwProxyConfig.getInstance().getUserData();
        if (userInfo == null) {
            String msg = "用户未登录";
            ToastUtil.showToast(context, msg);
            return;
        } else {
            // With a user present the callback is only stored in LCWWConfigManager.
            LCWWConfigManager.setCallBack(callback);
        }
    }

    /**
     * Drops the logged-in user and shuts down statistics; unlike logout, it leaves the init flag,
     * the stored Facebook ids and auto-login untouched.
     */
    public void exitGame(Context context){
        LcwwProxyConfig.getInstance().setUserData(null);
        sdkStatistics.exitSdk();
    }

    public void onResume(Activity context) {

    }

    public void onStop() {

    }

    public UserData getUserData() {
        return mUserData;
    }

    /**
     * Keeps the user on this instance and also writes it to file through AppUtil, so each call
     * persists the new value.
     */
    public void setUserData(UserData mUserData) {
        this.mUserData = mUserData;
        AppUtil.saveDatatoFile(mUserData);
    }
}
