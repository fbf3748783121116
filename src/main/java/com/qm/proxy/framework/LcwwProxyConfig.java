/*
 * Gathers the SDK's settings, runtime flags and result listeners in one place. Settings are not
 * stored here: each getter asks PlatformConfig for its key with a fixed fallback, so it returns
 * whatever PlatformConfig holds at that moment. The flags, the stored account and password, and
 * the listeners are static fields shared by the whole process. The logged-in user's data lives on
 * the single instance that getInstance returns.
 */
package com.qm.proxy.framework;

import com.qm.proxy.framework.listener.LWListener;
import com.qm.proxy.framework.util.UserData;
import com.qm.util.base.PlatformConfig;

/**
 * The SDK's settings, read from PlatformConfig, its login state, and the listener each request
 * reports to.
 */
public class LcwwProxyConfig {
    private static LcwwProxyConfig instance;
    /**
     * The only per-instance field, since everything else in the class is static, so the singleton
     * matters only for this value. It is null until setUserData runs.
     */
    private UserData userData;

    /**
     * Static, in-memory state only: it starts false or empty in every new process, and nothing in
     * this class saves it.
     */
    private static boolean logoutMode = false;
    private static boolean loginState = false;
    private static boolean bindMode = false;
    private static String quhuAccount = "";
    private static String quhuPassword = "";

    private static LWListener.onActiveListener activieListener;
    private static LWListener.onLoginListener loginListener;
    private static LWListener.onThirdLoginListener thirdLoginListener;
    private static LWListener.onRegisterListener registerLitener;
    private static LWListener.onLwAccountListener lwAccountListener;
    private static LWListener.onForgetAccountListener forgetAccountListener;
    private static LWListener.onOrderListener orderListener;
    private static LWListener.onCheckOrderListener checkOrderListener;
    private static LWListener.onGoodsIdGetSkuDetailListener goodsIdGetSkuDetailListener;

    /**
     * Creates the instance lazily; synchronized so that two threads calling at once cannot each
     * build one and lose a UserData set on the other.
     */
    public static synchronized LcwwProxyConfig getInstance() {
        if (instance == null) {
            instance = new LcwwProxyConfig();
        }
        return instance;
    }

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    /**
     * Shared lookup for every setting getter; the second argument is handed to PlatformConfig as
     * the fallback for that key.
     */
    private static String get(String key, String defaultValue) {
        return PlatformConfig.getInstance().getData(key, defaultValue);
    }

    public static String getGameId() {
        return get("LW_GAME_ID", "");
    }

    public static String getSecretKey() {
        return get("LW_SECRET_KEY", "");
    }

    public static String getPartnerId() {
        return get("LW_PARTNER_ID", "");
    }

    public static String getAdChannel() {
        return get("LW_AD_CHANNEL", "");
    }

    public static String getPkgChannel() {
        return get("LW_PKG_CHANNEL", "");
    }

    /**
     * The only setting with a non-empty text fallback: landscape unless LW_ORIENTATION says
     * otherwise.
     */
    public static String getOrientation() {
        return get("LW_ORIENTATION", "landscape");
    }

    public static String getGametype() {
        return get("LW_GAME_TYPE", "");
    }

    public static String getGooglePlusId() {
        return get("LW_GOOGLE_PLUS_ID", "");
    }

    /**
     * Plugin settings hold class names; LwFactory treats a blank or empty one as no plugin and
     * returns null.
     */
    public static String getPluginPay() {
        return get("LW_PLUGIN_PAY", "");
    }

    public static String getPluginURL() {
        return get("LW_PLUGIN_URL", "");
    }

    public static String getPluginDA() {
        return get("LW_PLUGIN_DA", "");
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any letter case, so a missing key, "1" or
     * "yes" all leave debug off.
     */
    public static boolean isDebugMode() {
        return Boolean.parseBoolean(get("LW_DEBUG", "false"));
    }

    /**
     * Defaults to true, but any value other than "true" in some letter case, such as "1", turns it
     * off.
     */
    public static boolean isLanguageModifiable() {
        return Boolean.parseBoolean(get("LW_LANGUAGE_MODIFIABLE", "true"));
    }

    public static boolean isLogoutMode() {
        return logoutMode;
    }

    public static void setLogoutMode(boolean mode) {
        logoutMode = mode;
    }

    public static void setLoginState(boolean state) {
        loginState = state;
    }

    public static boolean isBindMode() {
        return bindMode;
    }

    public static void setBindMode(boolean mode) {
        bindMode = mode;
    }

    /**
     * The account and password set here are kept only in these static fields, as plain strings,
     * until they are replaced.
     */
    public static String getQuhu_Account() {
        return quhuAccount;
    }

    public static void setQuhu_Account(String account) {
        quhuAccount = account;
    }

    public static String getQuhu_Password() {
        return quhuPassword;
    }

    public static void setQuhu_Password(String password) {
        quhuPassword = password;
    }

    /**
     * Each listener kind has one static slot: a setter replaces the previous listener, and a
     * getter returns null until one is set, so callers must check before calling it.
     */
    public static LWListener.onActiveListener getActivieListener() {
        return activieListener;
    }

    public static void setActivieListener(LWListener.onActiveListener listener) {
        activieListener = listener;
    }

    public static LWListener.onLoginListener getLoginListener() {
        return loginListener;
    }

    public static void setLoginListener(LWListener.onLoginListener listener) {
        loginListener = listener;
    }

    public static LWListener.onThirdLoginListener getThirdLoginListener() {
        return thirdLoginListener;
    }

    public static void setThirdLoginListener(LWListener.onThirdLoginListener listener) {
        thirdLoginListener = listener;
    }

    public static LWListener.onRegisterListener getRegisterLitener() {
        return registerLitener;
    }

    public static void setRegisterLitener(LWListener.onRegisterListener listener) {
        registerLitener = listener;
    }

    public static LWListener.onLwAccountListener getLwAccountListener() {
        return lwAccountListener;
    }

    public static void setLwAccountListener(LWListener.onLwAccountListener listener) {
        lwAccountListener = listener;
    }

    public static LWListener.onForgetAccountListener getForgetAccountListener() {
        return forgetAccountListener;
    }

    public static void setForgetAccountListener(LWListener.onForgetAccountListener listener) {
        forgetAccountListener = listener;
    }

    public static LWListener.onOrderListener getOrderListener() {
        return orderListener;
    }

    public static void setOrderListener(LWListener.onOrderListener listener) {
        orderListener = listener;
    }

    public static LWListener.onCheckOrderListener getCheckOrderListener() {
        return checkOrderListener;
    }

    public static void setCheckOrderListener(LWListener.onCheckOrderListener listener) {
        checkOrderListener = listener;
    }

    public static LWListener.onGoodsIdGetSkuDetailListener getGoodsIdGetSkuDetailListener() {
        return goodsIdGetSkuDetailListener;
    }

    public static void setGoodsIdGetSkuDetailListener(LWListener.onGoodsIdGetSkuDetailListener listener) {
        goodsIdGetSkuDetailListener = listener;
    }
}
