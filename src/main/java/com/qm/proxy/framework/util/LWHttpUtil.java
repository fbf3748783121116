/*
 * Turns each SDK action into one POST to the current AppUtil host plus a fixed path, then reads
 * the server's JSON in a callback. Every request starts from signedParams, which puts game_id, a
 * seconds timestamp and sign_key into a sorted map before the map goes to LWHttpApi.send.
 * Callbacks read the numeric code field. On anything but LWHttpApi.SUCCESS, most of them hide the
 * shared loading dialog and toast the code's message before the listener runs. Login answers
 * become a UserData that is made current and persisted through AppUtil and UserDateCacheUtil.
 * Listeners are fetched from LcwwProxyConfig when the answer arrives, and a missing one is
 * skipped.
 */
package com.qm.proxy.framework.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.qm.proxy.framework.LcwwProxyConfig;
import com.qm.proxy.framework.bean.WDPayParam;
import com.qm.proxy.framework.bean.WDRoleParam;
import com.qm.proxy.framework.listener.LWListener;
import com.qm.proxy.framework.plugin.LwStatistics;
import com.qm.proxy.framework.utils.http.IHttpRequestJsonCallBack;
import com.qm.proxy.openapi.WDSdk;
import com.qm.util.base.LWLogUtil;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * The SDK server requests: each one is signed with the game's secret key, sent through LWHttpApi
 * to AppUtil.getHost(), and its answer reported to the listener the caller set on LcwwProxyConfig.
 */
public class LWHttpUtil {

    /**
     * Each path is appended to AppUtil.getHost(), which has no trailing slash, so every path must
     * start with "/".
     */
    private static final String PATH_INIT = "/sdk/init";
    private static final String PATH_LOGIN = "/user/login";
    private static final String PATH_REGISTER = "/user/register";
    private static final String PATH_GUEST = "/user/guest";
    private static final String PATH_THIRD_LOGIN = "/user/thirdLogin";
    private static final String PATH_FB_LOGIN = "/user/fbLogin";
    private static final String PATH_FORGET = "/user/forgetPassword";
    private static final String PATH_ORDER = "/pay/order";
    private static final String PATH_ORDER_STATUS = "/pay/orderStatus";
    private static final String PATH_GOOGLE_VERIFY = "/pay/googleVerify";
    private static final String PATH_EVENT = "/event/log";

    /**
     * The activity argument is not used; the partner and channel values come from LcwwProxyConfig.
     */
    public static void initSDK(Activity activity) {
        post(PATH_INIT, signedParams("partner_id", LcwwProxyConfig.getPartnerId(),
                "ad_channel", LcwwProxyConfig.getAdChannel(), "pkg_channel", LcwwProxyConfig.getPkgChannel()),
                new IHttpRequestJsonCallBack() {
                    @Override
                    public void callBack(JSONObject json) {
                        if (LcwwProxyConfig.getActivieListener() != null) {
                            // The whole answer is reported whether it succeeded or not; nothing is
                            // toasted and no dialog is touched here.
                            LcwwProxyConfig.getActivieListener().onFinished(json.optInt("code"), json);
                        }
                    }
                });
    }

    /**
     * On success the password sent in the request is stored with the user, not any password from
     * the server, and isMobile is passed on to UserDateCacheUtil.
     */
    public static void login(final FragmentActivity activity, final String account, final String password, final boolean isMobile) {
        post(PATH_LOGIN, signedParams("account", account, "password", password), new IHttpRequestJsonCallBack() {
            @Override
            public void callBack(JSONObject json) {
                int code = json.optInt("code");
                // failed hides the dialog, toasts and returns null, so on error the listener gets
                // the server's code with a null user.
                UserData user = code == LWHttpApi.SUCCESS ? accountLoggedIn(activity, json, account, password, isMobile) : failed(activity, code);
                if (LcwwProxyConfig.getLoginListener() != null) {
                    LcwwProxyConfig.getLoginListener().onFinished(code, user);
                }
            }
        });
    }

    /**
     * The email is sent to the server but not kept in the saved account.
     */
    public static void Register(final FragmentActivity activity, final String user, final String pwd, String email) {
        post(PATH_REGISTER, signedParams("account", user, "password", pwd, "email", email), new IHttpRequestJsonCallBack() {
            @Override
            public void callBack(JSONObject json) {
                int code = json.optInt("code");
                UserData userData = null;
                if (code == LWHttpApi.SUCCESS) {
                    userData = accountLoggedIn(activity, json, user, pwd, false);
                    // Only on success, with the uid the server just assigned, is the register
                    // event passed to the statistics plugins.
                    LwStatistics.getInstance().setRegisterWithAccountID(userData.getUid());
                } else {
                    failed(activity, code);
                }
                if (LcwwProxyConfig.getRegisterLitener() != null) {
                    LcwwProxyConfig.getRegisterLitener().onFinished(code, userData);
                }
            }
        });
    }

    public static void getOfficialAccount(final FragmentActivity activity) {
        // Sends only the common signed fields; the raw answer is handed to the listener and
        // nothing is saved here.
        post(PATH_GUEST, signedParams(), new IHttpRequestJsonCallBack() {
            @Override
            public void callBack(JSONObject json) {
                int code = json.optInt("code");
                if (code != LWHttpApi.SUCCESS) {
                    failed(activity, code);
                }
                if (LcwwProxyConfig.getLwAccountListener() != null) {
                    LcwwProxyConfig.getLwAccountListener().onFinished(code, json);
                }
            }
        });
    }

    /**
     * Facebook (login_type 2: partner_uid, partner_token) or Google (login_type 6: IdToken)
     * login; the server finds or creates the account bound to that id.
     */
    public static void ThirdLogin(Context ctx, TreeMap<String, Object> map) {
        thirdPartyLogin(PATH_THIRD_LOGIN, ctx, map);
    }

    /**
     * Facebook login with the cached Facebook id and SDK uid, without the Facebook SDK.
     */
    public static void FBLoginByServer(Context ctx, TreeMap<String, Object> map) {
        thirdPartyLogin(PATH_FB_LOGIN, ctx, map);
    }

    /**
     * Logs the start of a Facebook login as an fb_login_start event, passing value and extra
     * through unchanged.
     */
    public static void SendFBLoginInfo(String value, String extra) {
        getEventLog("fb_login_start", value, extra);
    }

    public static void ForgetPassword(final FragmentActivity activity, String user, String email) {
        post(PATH_FORGET, signedParams("account", user, "email", email), new IHttpRequestJsonCallBack() {
            @Override
            public void callBack(JSONObject json) {
                int code = json.optInt("code");
                // Only the error path is handled here; on success the listener alone decides what
                // to show.
                if (code != LWHttpApi.SUCCESS) {
                    failed(activity, code);
                }
                if (LcwwProxyConfig.getForgetAccountListener() != null) {
                    LcwwProxyConfig.getForgetAccountListener().onFinished(code, json);
                }
            }
        });
    }

    /**
     * Reports the order (orderid, product_id, partner) on success, else the server's answer.
     */
    public static void getOrder(final Activity activity, String uid, WDRoleParam role, WDPayParam pay) {
        // A non-null role wins over the role fields of the pay parameters; with a null role every
        // role field comes from pay instead, and null values become "".
        Map<String, String> params = signedParams("uid", uid, "product_id", pay.getProductId(),
                "product_name", pay.getProductName(), "price", pay.getPrice(), "cp_bill", pay.getCpBill(),
                "extension", pay.getExtension(), "pay_notify_url", pay.getPayNotifyUrl(),
                "pay_way", pay.getPayWay(), "pay_channel", pay.getPayChannel(),
                "role_id", role != null ? role.getRoleId() : pay.getRoleId(),
                "role_name", role != null ? role.getRoleName() : pay.getRoleName(),
                "role_level", role != null ? role.getRoleLevel() : pay.getRoleLevel(),
                "server_id", role != null ? role.getServerId() : pay.getServerId(),
                "server_name", role != null ? role.getServerName() : pay.getServerName());
        post(PATH_ORDER, params, new IHttpRequestJsonCallBack() {
            @Override
            public void callBack(JSONObject json) {
                int code = json.optInt("code");
                JSONObject data = json.optJSONObject("data");
                // A success code without a data object counts as a failure too: the player sees
                // the code's toast and the listener gets the whole answer instead of data, still
                // with the server's code.
                if (code != LWHttpApi.SUCCESS || data == null) {
                    failed(activity, code);
                    data = json;
                }
                if (LcwwProxyConfig.getOrderListener() != null) {
                    LcwwProxyConfig.getOrderListener().onFinished(code, data);
                }
            }
        });
    }

    /**
     * Asks the status of the comma-separated orderList; reports the whole answer with target.
     */
    public static void checkOrderIdStatus(Context ctx, final String target, String orderList) {
        // orderList goes out as a single orderids value; target is never sent and only travels
        // back to the listener so it can tell which check answered.
        post(PATH_ORDER_STATUS, signedParams("orderids", orderList), new IHttpRequestJsonCallBack() {
            @Override
            public void callBack(JSONObject json) {
                if (LcwwProxyConfig.getCheckOrderListener() != null) {
                    LcwwProxyConfig.getCheckOrderListener().onFinished(json.optInt("code"), target, json);
                }
            }
        });
    }

    /**
     * Reports a Google purchase (its original JSON) for the order named in its developer payload:
     * 1 when it is paid now, 424 when it already was.
     */
    public static void googlePayVerify(Context ctx, String purchaseJson, String signature, final LWListener.onGooglePayListener listener) {
        // purchaseJson and signature are forwarded as they are; ctx is not used, and the answer
        // goes to the listener passed in rather than one from LcwwProxyConfig.
        post(PATH_GOOGLE_VERIFY, signedParams("purchase_data", purchaseJson, "signature", signature), new IHttpRequestJsonCallBack() {
            @Override
            public void callBack(JSONObject json) {
                if (listener != null) {
                    listener.onFinished(json.optInt("code"), json);
                }
            }
        });
    }

    public static void customerGetPoint(String url) {
        // Unlike the other requests, this is an unsigned GET to the full URL given, not to
        // AppUtil.getHost(), and its answer is only logged.
        new LWHttpApi().sendForm(LWHttpApi.ProxySdkHttpMethod.GET, url, new IHttpRequestJsonCallBack() {
            @Override
            public void callBack(JSONObject json) {
                LWLogUtil.d("customerGetPoint: " + json);
            }
        });
    }

    public static void getEventLog(String event, String value, String extra) {
        // The current user and the role entered in the game are read at call time; before login or
        // role entry, uid, role_id and server_id are sent as "".
        UserData user = LcwwProxyConfig.getInstance().getUserData();
        WDRoleParam role = WDSdk.getInstance().getOnEnterRoleInfo();
        post(PATH_EVENT, signedParams("event", event, "value", value, "extra", extra,
                "uid", user != null ? user.getUid() : "",
                "role_id", role != null ? role.getRoleId() : "",
                "server_id", role != null ? role.getServerId() : ""),
                new IHttpRequestJsonCallBack() {
                    @Override
                    public void callBack(JSONObject json) {
                        LWLogUtil.d("getEventLog: " + json);
                    }
                });
    }

    public static void showTips(int code) {
        // Toasts on the activity WDSdk holds; ToastUtil skips the toast when there is none.
        ToastUtil.showToast(WDSdk.getInstance().getActivity(), LWHttpApi.ErroCodeMsg(code));
    }

    public static void showTipsforString(String msg) {
        ToastUtil.showToast(WDSdk.getInstance().getActivity(), msg);
    }

    /**
     * Shared by ThirdLogin and FBLoginByServer. The caller's map is merged over the common signed
     * fields, so a key in map replaces game_id, timestamp or sign_key of the same name, and null
     * values become "".
     */
    private static void thirdPartyLogin(String path, final Context ctx, TreeMap<String, Object> map) {
        Map<String, String> params = signedParams();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            params.put(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
        }
        // Read before sending because the callback needs them; a map without login_type leaves it
        // null, and then no Facebook preferences are written.
        final String loginType = params.get("login_type");
        final String partnerUid = params.get("partner_uid");
        post(path, params, new IHttpRequestJsonCallBack() {
            @Override
            public void callBack(JSONObject json) {
                int code = json.optInt("code");
                UserData user = null;
                if (code == LWHttpApi.SUCCESS) {
                    // Unlike the account login, this success path also hides the loading dialog.
                    hideProgress(ctx);
                    user = toUserData(json);
                    LcwwProxyConfig.getInstance().setUserData(user);
                    // A new account comes with its generated passport and password: keep it like a login.
                    if (user.getPassword().length() > 0) {
                        // The password here comes from the server's data, unlike accountLoggedIn,
                        // which keeps the one the player typed.
                        AppUtil.saveDatatoFile(user);
                        UserDateCacheUtil.saveLoginUser(ctx, user.getUid(), user.getPassport(), user.getPassword(), "", false);
                    }
                    // Every successful third-party login is recorded with its login_type, token
                    // and nickname, whether or not an account was saved above.
                    UserDateCacheUtil.saveThirdLoginUser(ctx, user.getUid(), loginType, user.getSessionid(), user.getNickname(), "", "1");
                    if ("2".equals(loginType)) {
                        // For Facebook (login_type "2"), the partner uid and the SDK uid are kept
                        // in the "data" preferences under fb_partner_uid and fb_uid.
                        SharedPreferencesHelper.getInstance().setCommonPreferences(ctx, Context.MODE_PRIVATE, "data", "fb_partner_uid", partnerUid);
                        SharedPreferencesHelper.getInstance().setCommonPreferences(ctx, Context.MODE_PRIVATE, "data", "fb_uid", user.getUid());
                    }
                } else {
                    failed(ctx, code);
                }
                if (LcwwProxyConfig.getThirdLoginListener() != null) {
                    LcwwProxyConfig.getThirdLoginListener().onFinished(code, user);
                }
            }
        });
    }

    /**
     * After an account login or register: the current user, the saved-account list and the last
     * login kept by UserDateCacheUtil.
     */
    private static UserData accountLoggedIn(Context ctx, JSONObject json, String account, String password, boolean isMobile) {
        UserData user = toUserData(json);
        // Overrides any password in the server's data with the one the player sent.
        user.setPassword(password);
        LcwwProxyConfig.getInstance().setUserData(user);
        // The passport comes from the server's data; if it is empty, AppUtil skips saving, but
        // UserDateCacheUtil still records the typed account.
        AppUtil.saveDatatoFile(user);
        UserDateCacheUtil.saveLoginUser(ctx, user.getUid(), account, password, "", isMobile);
        return user;
    }

    /**
     * Returns null so a failed login can use it inline as its user value.
     */
    private static UserData failed(Context ctx, int code) {
        hideProgress(ctx);
        showTips(code);
        return null;
    }

    private static void hideProgress(Context ctx) {
        // Falls back to the SDK's activity when ctx is not an Activity.
        Activity activity = ctx instanceof Activity ? (Activity) ctx : WDSdk.getInstance().getActivity();
        if (activity != null) {
            ProgressBarUtil.hideProgressBar(activity);
        }
    }

    /**
     * Missing data becomes an empty object, so every field ends up "" instead of the call failing;
     * the server's token is stored as the session id.
     */
    private static UserData toUserData(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            data = new JSONObject();
        }
        UserData user = new UserData();
        user.setUid(data.optString("uid"));
        user.setPassport(data.optString("passport"));
        user.setPassword(data.optString("password"));
        user.setSessionid(data.optString("token"));
        user.setReview(data.optString("review"));
        user.setFb_private(data.optString("fb_private"));
        user.setNickname(data.optString("nickname"));
        return user;
    }

    /**
     * game_id, timestamp and the given key/value pairs (null as ""), with sign_key, which
     * LWHttpApi replaces by the sign.
     */
    private static Map<String, String> signedParams(String... keyValues) {
        // A TreeMap keeps the keys sorted, so every request iterates its parameters in
        // alphabetical order.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("game_id", LcwwProxyConfig.getGameId());
        // Unix time in seconds: 1700000000123 ms becomes 1700000000.
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // Pairs are read two at a time; an odd trailing key without a value is ignored, and a
        // repeated key keeps its last value.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        // Put last, so a caller pair named sign_key cannot replace it.
        params.put("sign_key", LcwwProxyConfig.getSecretKey());
        return params;
    }

    private static void post(String path, Map<String, String> params, IHttpRequestJsonCallBack callBack) {
        // A new LWHttpApi per request; with no host configured the URL is the path alone.
        new LWHttpApi().send(LWHttpApi.ProxySdkHttpMethod.POST, AppUtil.getHost() + path, params, callBack);
    }
}
