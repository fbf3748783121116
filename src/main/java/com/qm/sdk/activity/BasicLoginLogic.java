/*
 * Chooses and runs the login flow: first-time or logout-mode users get the first-login dialog,
 * others the login dialog, and auto-login replays a stored Facebook, Google or account login.
 * Flags and saved ids live in the "data" shared preferences file, which logout in LCWWPlatform
 * also writes. Facebook login either goes through the Facebook SDK and then the server's
 * third-party login, or, when stored ids exist, straight to the server. With no saved account,
 * auto-login fetches a quick-register account from the server, shows it to the user and registers
 * it after local length checks. The caller's callback is kept both in a static field here and in
 * LCWWConfigManager.
 */
package com.qm.sdk.activity;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.qm.proxy.framework.LcwwProxyConfig;
import com.qm.proxy.framework.global.FBOpenApi;
import com.qm.proxy.framework.global.FacebookInterface;
import com.qm.proxy.framework.listener.LWListener;
import com.qm.proxy.framework.util.AppUtil;
import com.qm.proxy.framework.util.LWHttpUtil;
import com.qm.proxy.framework.util.ProgressBarUtil;
import com.qm.proxy.framework.util.SharedPreferencesHelper;
import com.qm.proxy.framework.util.ToastUtil;
import com.qm.proxy.framework.util.UserData;
import com.qm.proxy.framework.util.UserDateCacheUtil;
import com.qm.proxy.openapi.WDSdk;
import com.qm.sdk.LCWWConfigManager;
import com.qm.sdk.helper.LwGooglePlusHelper;
import com.qm.sdk.listener.LccwCallBack;
import com.qm.sdk.result.LcwwLoginResult;
import com.qm.util.base.LWLogUtil;
import com.qm.util.base.ResourcesUtil;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class BasicLoginLogic {

    /**
     * Every saved user, refilled on each getFilterUserData call.
     */
    private static ArrayList<UserData> mAllUsers;
    /**
     * Callback from the latest CheckAndLogin, FBGameLogin or FBGameBind call; each call overwrites
     * it.
     */
    private static LccwCallBack<LcwwLoginResult> mCallBack;
    private static String TAG = BasicLoginLogic.class.getSimpleName();

    /**
     * True while a Facebook login is in progress; facebookLogin returns at once while it is set,
     * and each of its two paths resets it.
     */
    public static boolean facebookLogging = false;

    /**
     * Stores the callback, then picks a dialog from two flags. First-register shows the
     * first-login dialog. Logout mode copies the first saved account's name and password into
     * LcwwProxyConfig and shows the same dialog. Otherwise the login dialog opens.
     */
    public static void CheckAndLogin(Context context, LccwCallBack<LcwwLoginResult> callBack){
        LWLogUtil.d("启动登录");
        mCallBack = callBack;
        LCWWConfigManager.setCallBack(mCallBack);
        // getFirstRegister is true until something stores NO, so a device with no stored flag goes
        // to the first-login dialog.
        boolean firstReg = getFirstRegister();
        if (firstReg) {
            LWLogUtil.d("firstReg");
            LwFirstLoginActivity_v2.getInstance().show(LWBaseDialog.MenuFirstLogin);
        } else if (LcwwProxyConfig.isLogoutMode()) {
            LWLogUtil.d("isLogoutMode");
            ArrayList<UserData> filterUser  = getFilterUserData(context);
            if (filterUser != null) {
                if (filterUser != null && filterUser.size() >= 1) {
                    String userName = filterUser.get(0).getPassport();
                    String pwd = filterUser.get(0).getPassword();
                    // Credentials are copied only when both the name and the password are
                    // non-empty.
                    if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pwd)) {
                        LcwwProxyConfig.setQuhu_Account(userName);
                        LcwwProxyConfig.setQuhu_Password(pwd);
                    }
                }
            }
            LwFirstLoginActivity_v2.getInstance().show(LWBaseDialog.MenuFirstLogin);
        } else {
            LWLogUtil.d("GotoLoginActivity");
            GotoLoginActivity();
        }
    }


    private static ArrayList<UserData> getFilterUserData(Context context) {
        // Copies every saved user into a new list in the order AppUtil returns them; CheckAndLogin
        // takes index 0 of that order.
        mAllUsers = AppUtil.getAllUserData(context);
        ArrayList<UserData> filterUser = new ArrayList<>();
        for(UserData user: mAllUsers) {
                filterUser.add(user);
        }
        return filterUser;
    }

    /**
     * The context must be a FragmentActivity or the cast throws ClassCastException. FBGameBind
     * does the same, and facebookLogin tells binding apart through LcwwProxyConfig.isBindMode.
     */
    public static void FBGameLogin(Context context,LccwCallBack<LcwwLoginResult> callBack){
        mCallBack = callBack;
        facebookLogin((FragmentActivity) context);
    }

    public static void FBGameBind(Context context,LccwCallBack<LcwwLoginResult> callBack){
        mCallBack = callBack;
        facebookLogin((FragmentActivity) context);
    }

    public static void GotoLoginActivity() {
        LwLoginActivity_v2.getInstance().show(LWBaseDialog.MenuLogin);
    }

    /**
     * Blocks overlapping logins, shows a progress bar, then reads the stored fb_partner_uid and
     * fb_uid.
     */
    public static void facebookLogin(final FragmentActivity mContext) {
        if (facebookLogging)
            return;
        facebookLogging = true;
        ProgressBarUtil.showProgressBar(mContext);
        String userId = SharedPreferencesHelper.getInstance().getCommonPreferences(mContext, Context.MODE_PRIVATE, "data", "fb_partner_uid", "");
        String uid = SharedPreferencesHelper.getInstance().getCommonPreferences(mContext, Context.MODE_PRIVATE, "data", "fb_uid", "");

        // The full Facebook SDK login runs in bind mode or when either stored id is empty, as
        // after logout blanks them; with both ids present outside bind mode, the server is asked
        // to log in by those ids directly.
        if (LcwwProxyConfig.isBindMode() || TextUtils.isEmpty(userId) || TextUtils.isEmpty(uid)) {
            LWHttpUtil.SendFBLoginInfo("1", "1");
            FBOpenApi.getInstance().initSdk(mContext);
            FBOpenApi.getInstance().FBlogin("public_profile,user_friends,email", new FacebookInterface.OnFacebookLoginListener() {

                @Override
                public void onFacebookLoginFinished(int resultCode, String info) {
                    // The flag and progress bar are reset before parsing, so a malformed reply
                    // cannot leave later login attempts blocked.
                    facebookLogging = false;
                    ProgressBarUtil.hideProgressBar(mContext);
                    if (resultCode == 1) {
                        // Re-initialises the Facebook SDK against the WDSdk activity rather than
                        // the login context.
                        FBOpenApi.getInstance().initSdk(WDSdk.getInstance().getActivity());
                        JSONObject js;
                        try {
                            js = new JSONObject(info);
                            // Each field defaults to an empty string when the reply lacks its key.
                            String appId = "";
                            if (js.has("appID"))
                                appId = js.getString("appID");
                            String userId = "";
                            if (js.has("userID"))
                                userId = js.getString("userID");
                            String tokenString = "";
                            if (js.has("tokenString"))
                                tokenString = js.getString("tokenString");
                            String ErrorCode = "";
                            if (js.has("ErrorCode"))
                                ErrorCode = js.getString("ErrorCode");
                            String fb_private = "";
                            if (js.has("fb_private"))
                                fb_private = js.getString("fb_private");
                            TreeMap<String, Object> pMap = new TreeMap<String, Object>();
                            // Only a plain login sends ThirdLogin here; in bind mode a successful
                            // Facebook login sends nothing from this callback. login_type 2 is the
                            // value AutoLogin checks to replay a Facebook login.
                            if (!LcwwProxyConfig.isBindMode()) {
                                /**服务商用户唯一标示,登录的**/
                                pMap.put("login_type", "2");
                                pMap.put("partner_uid", userId);
                                pMap.put("partner_name", "");
                                pMap.put("business_uid", "");
                                pMap.put("partner_token", tokenString);
                                pMap.put("fb_private", fb_private);
                                LWHttpUtil.ThirdLogin(mContext, pMap);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Any result code other than 1 only shows the lw_fbloginfail toast.
                        String message = ResourcesUtil.getStringFormResouse(mContext, "lw_fbloginfail");
                        ToastUtil.showToast(mContext, message);
                    }

                }
            });
        } else {
            // A server login by stored ids sends uid instead of a partner token, and fb_private is
            // empty.
            TreeMap<String, Object> pMap = new TreeMap<String, Object>();
            pMap.put("login_type", "2");
            pMap.put("partner_uid", userId);
            pMap.put("partner_name", "");
            pMap.put("business_uid", "");
            pMap.put("uid", uid);
            pMap.put("fb_private","");
            // No SDK callback follows on this path, so the flag is reset here before the request.
            facebookLogging = false;
            LWHttpUtil.FBLoginByServer(mContext, pMap);
        }

    }

    /**
     * Saves YES or NO under firstReg using the application context from xUtils, so no activity is
     * needed.
     */
    public static void setFirstRegister(boolean firstreg) {
        if (firstreg) {
                SharedPreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "firstReg", "YES");
        } else {
                SharedPreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "firstReg", "NO");
        }

    }

    public static boolean getFirstRegister() {
        // A missing key defaults to YES, so this stays true until setFirstRegister(false) has run,
        // as the quick-register path in AutoLogin does.
        return SharedPreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "firstReg", "YES").equals("YES");
    }

    /**
     * Replaces the global login listener, then replays the last login. A stored third-party type 2
     * runs facebookLogin, and type 6 starts Google Plus. Any other third-party type does nothing.
     * Without a third-party login, the last saved account logs in with its cached password, or a
     * quick-register account is requested when none is saved.
     */
    public static void AutoLogin(final Context mContext,LWListener.onLoginListener listener){
        if (LcwwProxyConfig.getLoginListener() == null){
            LcwwProxyConfig.setLoginListener(listener);
            }else {
            LcwwProxyConfig.setLoginListener(listener);
        }

        if(UserDateCacheUtil.isThirdLogin(mContext)){
            if(UserDateCacheUtil.getLoginType(mContext).equals("2")){
                facebookLogin((FragmentActivity) mContext);
            }
            if(UserDateCacheUtil.getLoginType(mContext).equals("6")){
                LwGooglePlusHelper.initGooglePlus(WDSdk.getInstance().getActivity());
            }
        }else {
            String account = UserDateCacheUtil.getLastLoginUser(mContext);
            String password = UserDateCacheUtil.getPasswordByUsername(mContext,account);
            if(account.equals("")){
                // no saved account: fetch a quick-register account from the server
                LWHttpUtil.getOfficialAccount((FragmentActivity) mContext);
                LcwwProxyConfig.setLwAccountListener(new LWListener.onLwAccountListener() {
                    @Override
                    public void onFinished(int code, JSONObject jsObj) {
                        JSONObject data;
                        try {
                                // The first-register flag is cleared before the reply is parsed,
                                // so CheckAndLogin stops showing the first-login dialog even if
                                // parsing fails; a reply with no data object throws inside the try
                                // and is only printed.
                                BasicLoginLogic.setFirstRegister(false);
                                data = jsObj.optJSONObject("data");
                                String user = "";
                                if (data.has("user"))
                                    user = data.optString("user");
                                String pass = "";
                                if (data.has("pass"))
                                    pass = data.optString("pass");
                                String email = "";
                                if (data.has("email"))
                                    email = data.optString("email");

                            // The generated user and password are shown to the player before
                            // registration, and DestoryInstance is called right after show.
                            LwAccountInfoActivity_v2.getInstance().setAccountInfo(user,pass);
                            LwAccountInfoActivity_v2.getInstance().show();
                            LwAccountInfoActivity_v2.DestoryInstance();
                            ToastUtil.showMessage(mContext,ResourcesUtil.getStringId(mContext,"lw_quick_reg_toast"));
                            LWHttpUtil.getEventLog("quick_register_event",null,null);
                            // Registration goes through the same checks as manual input, so an
                            // empty or out-of-range generated account shows a tip instead of
                            // registering.
                            userNameRegister(mContext, user, pass, email);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        }else {
                // Logs in with the last user and the password cached under that name.
                LWHttpUtil.login((FragmentActivity) mContext,account,password,false);
            }
        }
    }

    /**
     * Checks run in this order: empty account, empty password, account length 6 to 18, then
     * password length 6 to 16, all bounds inclusive. The first failure shows its tip and stops.
     * For example, "abc" (3 chars) gives lw_accferror even if the password is also bad. "player01"
     * (8) with "12345" (5) gives lw_pwferror, and "player01" with "123456" calls Register.
     */
    private static void userNameRegister(Context mContext, String userName, String pwd, String email) {
        String ErrCodeMsg = "";
        if (TextUtils.isEmpty(userName)) {
            ErrCodeMsg = ResourcesUtil.getStringFormResouse(mContext, "lw_inputaccout");
            LWHttpUtil.showTipsforString(ErrCodeMsg);
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ErrCodeMsg = ResourcesUtil.getStringFormResouse(mContext, "lw_inputpw");
            LWHttpUtil.showTipsforString(ErrCodeMsg);
            return;
        }
        // The negated test accepts lengths that are neither below 6 nor above 18.
        if (!(userName.length() < 6 || userName.length() > 18)) {
            if (!(pwd.length() < 6 || pwd.length() > 16)) {
                LWHttpUtil.Register((FragmentActivity) mContext, userName, pwd, email);
            } else {
                ErrCodeMsg = ResourcesUtil.getStringFormResouse(mContext, "lw_pwferror");
                LWHttpUtil.showTipsforString(ErrCodeMsg);
            }
        } else {
            ErrCodeMsg = ResourcesUtil.getStringFormResouse(mContext, "lw_accferror");
            LWHttpUtil.showTipsforString(ErrCodeMsg);
        }

    }

}
