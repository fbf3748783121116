/*
 * Persists client-side data for an Android app: login accounts and the last login's details,
 * per-order retry counts, wallet order records, expansion-file metadata, and UI flags such as the
 * floating view's state and position. Most values live in private SharedPreferences files. Maps
 * are kept there as one JSON object string, which getMapForJson turns back into a
 * HashMap<String,String>. Every mutator reads that string, edits the map, writes it back whole and
 * calls commit(). saveLoginUser also mirrors account names, the last name and a game id list into
 * a Base64-encoded file on external storage, which getCacheDataFromSDCard reads back when the
 * preference copy is absent.
 */
package com.qm.proxy.framework.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;
import android.text.TextUtils;

import com.qm.proxy.framework.LcwwProxyConfig;
import com.qm.util.base.LWLogUtil;
import com.qm.util.base.PlatformConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and every call reopens its preference file, so nothing is cached in
 * memory between calls; commit() makes each write synchronous before the method returns.
 */
public class UserDateCacheUtil {
    /**
     * Separate preference file names keep order counts, wallet records, account data and
     * expansion-file info apart; the order and wallet files both use the key "AllOrderId", but in
     * different files.
     */
    private static final String LCWWW_ORDERIDINFO = "LCWWGlobalOrderInfo";
    private static final String LCWWW_WALLETORDERIDINFO = "LCWWWalletOrderInfo";
    private static final String LCWW_USERINFO = "LCWWGlobalUserInfo";
    private static final String LCWW_GOOGLEAPKEXPINFO = "LCWWGoogleApkExpInfo";
    //记录最多的订单次数
    public static final int OrderIdRecordMax = 10;

    /**
     * Returns the MD5 digest of the string's bytes in the platform default charset as 32 lowercase
     * hex characters; null or empty input returns "" without hashing.
     */
    public static String Md5(String content) {
        String md5Code = "";
        MessageDigest mDigest;
        try {
            if (TextUtils.isEmpty(content)) {

            } else {
                mDigest = MessageDigest.getInstance("MD5");
                mDigest.update(content.getBytes());
                byte[] md5 = mDigest.digest();
                StringBuffer hexValue = new StringBuffer();
                for (int i = 0; i < md5.length; i++) {
                    int val = (md5[i]) & 0xff;
                    String md5_16 = Integer.toHexString(val);
                    // Integer.toHexString drops leading zeros, so bytes 0x00..0x0f get a '0'
                    // prefix: byte 0x0a gives val 10, then "a", then "0a", keeping exactly two
                    // digits per byte.
                    if (val <= 0xf) {
                        md5_16 = "0" + md5_16;
                    }
                    hexValue.append(md5_16);
                }
                md5Code = hexValue.toString();
            }
        } catch (NoSuchAlgorithmException exp) {
            exp.printStackTrace();
        }
        return md5Code;
    }


    // 用户是否需要检测本地Apk是否过期.
    public static void setCheckGoogleApkExpState(Context ctx, boolean istrue) {
        // The flag is kept as the strings "YES"/"NO" in the "data" file through
        // SharedPreferencesHelper, not as a boolean, so the getter compares text.
        SharedPreferencesHelper.getInstance().setCommonPreferences(ctx, Context.MODE_PRIVATE, "data", "CheckGoogleApkExp", istrue ? "YES" : "NO");
    }

    public static boolean getCheckGoogleApkExpState(Context ctx) {
        // Only the exact string "YES" counts as true; a missing entry falls back to "NO", so the
        // default is false.
        return SharedPreferencesHelper.getInstance().getCommonPreferences(ctx, Context.MODE_PRIVATE, "data", "CheckGoogleApkExp", "NO").equals("YES");
    }

    // 记录主/补丁 Obb 文件的大小、版本和名称.
    public static void setGoogleApkExp(Context ctx, boolean isMain, int version, long filesize, String fileid) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_GOOGLEAPKEXPINFO, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        String value = pref.getString("GoogleApkExp", null);
        Map<String, String> ApkExpMap = null;
        // The whole store is one JSON object under "GoogleApkExp" with the keys "main" and
        // "patch"; the stored text must parse, since getMapForJson returns null for anything that
        // is not a JSON object.
        if (value != null && !"".equals(value)) {
            ApkExpMap = getMapForJson(new String(value));
        } else {
            ApkExpMap = new HashMap<String, String>();
        }
        // Only the entry for the chosen kind is replaced; the other kind's record is left as it
        // was.
        if (ApkExpMap.containsKey(isMain ? "main" : "patch")) {
            ApkExpMap.remove(isMain ? "main" : "patch");
        }
        // Each record is itself JSON text nested as a string value, e.g.
        // {"main":"{\"FileSize\":1024,\"FileVersion\":3,\"ApkExpName\":\"x\"}"}, so readers parse
        // twice to get the fields.
        JSONObject js = new JSONObject();
        try {
            js.put("FileSize", filesize);
            js.put("FileVersion", version);
            js.put("ApkExpName", fileid);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApkExpMap.put(isMain ? "main" : "patch", js.toString());
        editor.putString("GoogleApkExp", new JSONObject(ApkExpMap).toString());
        editor.commit();
        LWLogUtil.d("GoogleApkExp:" + isMain + ":" + version + ":" + filesize + ":" + fileid);
    }

    /**
     * Returns the nested JSON text written by setGoogleApkExp for the chosen kind, or "" when none
     * was recorded; the editor opened here writes nothing.
     */
    public static String getGoogleApkExp(Context ctx, boolean isMain) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_GOOGLEAPKEXPINFO, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        String value = pref.getString("GoogleApkExp", null);
        Map<String, String> ApkExpMap = null;
        if (value != null && !"".equals(value)) {
            ApkExpMap = getMapForJson(new String(value));
        } else {
            ApkExpMap = new HashMap<String, String>();
        }
        return ApkExpMap.containsKey(isMain ? "main" : "patch") ? ApkExpMap.get(isMain ? "main" : "patch") : "";
    }


    public static void ClearGoogleOrderIdRecord(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWWW_ORDERIDINFO, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        // Writes an empty string rather than removing the key; readers treat "" the same as an
        // absent value and start from an empty map.
        editor.putString("AllOrderId", "");
        editor.commit();
    }

    /**
     * Counts how many times an order id has been passed in and returns the new count; the store
     * maps each id to its count as a decimal string.
     */
    public static int AddGoogleRecord(Context ctx, String OrderId) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWWW_ORDERIDINFO, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        String value = pref.getString("AllOrderId", null);
        Map<String, String> userMap = null;
        if (value != null && !"".equals(value)) {
            userMap = getMapForJson(new String(value));
        } else {
            userMap = new HashMap<String, String>();
        }
        int ResultCount = 1;
        if (userMap.containsKey(OrderId)) {
            String count = userMap.get(OrderId);
            // Counts are stored only as decimal strings by this method, which is the form parseInt
            // expects.
            ResultCount = Integer.parseInt(count) + 1;
        }

        // Once the count reaches OrderIdRecordMax the id is dropped instead of stored. With a
        // stored "9", this call yields 10, removes the id and returns 10, and the next call for
        // that id starts again at 1.
        if (ResultCount >= OrderIdRecordMax) {
            userMap.remove(OrderId);
        } else {
            userMap.put(OrderId, "" + ResultCount);
        }
        editor.putString("AllOrderId", new JSONObject(userMap).toString());
        editor.commit();
        return ResultCount;
    }

    /**
     * Returns a fresh map parsed from the stored JSON, so changes to it are not persisted; an
     * empty or absent store yields an empty map.
     */
    public static Map<String, String> getGoogleOrderId(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWWW_ORDERIDINFO, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        String value = pref.getString("AllOrderId", null);
        Map<String, String> userMap = null;
        if (value != null && !"".equals(value)) {
            userMap = getMapForJson(new String(value));
        } else {
            userMap = new HashMap<String, String>();
        }
        return userMap;
    }

    /**
     * Works like getGoogleOrderId but over the wallet file; each value is the JSON text built by
     * AddGoogleWalletRecord.
     */
    public static Map<String, String> getGoogleWalletRecord(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWWW_WALLETORDERIDINFO, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        String value = pref.getString("AllOrderId", null);
        Map<String, String> userMap = null;
        if (value != null && !"".equals(value)) {
            userMap = getMapForJson(new String(value));
        } else {
            userMap = new HashMap<String, String>();
        }
        return userMap;
    }

    public static void ClearGoogleWalletOrderIdRecord(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWWW_WALLETORDERIDINFO, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putString("AllOrderId", "");
        editor.commit();
    }

    // 清理超过1天的数据
    public static void CheckGoogleWallet(Context ctx) {
        // Nothing is pruned unless the platform config value "AK_WALLET" is exactly "true"; any
        // other value, including the "" default, skips the whole method.
        String ak_wallet = PlatformConfig.getInstance().getData("AK_WALLET", "");
        if (ak_wallet.equals("true")) {
            // The limit is in seconds (86400) because "ordertime" is stored as
            // System.currentTimeMillis()/1000.
            long daytimeout = 24 * 60 * 60;
            SharedPreferences pref = ctx.getSharedPreferences(LCWWW_WALLETORDERIDINFO, Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            String value = pref.getString("AllOrderId", null);
            Map<String, String> userMap = null;
            if (value != null && !"".equals(value)) {
                userMap = getMapForJson(new String(value));
            } else {
                userMap = new HashMap<String, String>();
            }
            // The iterator's own remove() lets entries be deleted while walking the map without a
            // ConcurrentModificationException.
            for (Iterator<Map.Entry<String, String>> it = userMap.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String> entry = it.next();
                String orderinfo = entry.getValue();
                // A record that is not valid JSON or lacks "ordertime" keeps 0, so its age equals
                // the current epoch seconds and it is always removed.
                long ordertime = 0;
                try {
                    JSONObject localWalletInfo = new JSONObject(orderinfo);
                    ordertime = localWalletInfo.optLong("ordertime", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Long ordertimeCur = System.currentTimeMillis() / (1000);
                long daysResult = ordertimeCur - ordertime;

                // The comparison is strict, so a record exactly 86400 seconds old survives this
                // pass. The map is written back even when nothing was removed.
                if (daysResult > daytimeout) {
                    it.remove();
                }
            }
            JSONObject userJS = new JSONObject(userMap);
            editor.putString("AllOrderId", userJS.toString());
            editor.commit();

        }
    }

    /**
     * Stores walletExtend, which must be JSON object text, under the order id, with "ordertype"
     * and "ordertime" added; it is gated on "AK_WALLET" being "true", like CheckGoogleWallet.
     */
    public static void AddGoogleWalletRecord(Context ctx, String OrderId, String walletExtend, int ordertype) {
        String ak_wallet = PlatformConfig.getInstance().getData("AK_WALLET", "");
        if (ak_wallet.equals("true")) {
            SharedPreferences pref = ctx.getSharedPreferences(LCWWW_WALLETORDERIDINFO, Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            String value = pref.getString("AllOrderId", null);
            Map<String, String> userMap = null;
            if (value != null && !"".equals(value)) {
                userMap = getMapForJson(new String(value));
            } else {
                userMap = new HashMap<String, String>();
            }
            // Reads the same file a second time only to look up an existing record for this id;
            // both maps are parsed from the same stored text.
            Map<String, String> localOrderId = getGoogleWalletRecord(ctx);
            if (localOrderId.containsKey(OrderId)) {
                String orderinfo = localOrderId.get(OrderId);
                long ordertime = 0;
                try {
                    JSONObject localWalletInfo = new JSONObject(orderinfo);
                    ordertime = localWalletInfo.optLong("ordertime", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject jswallet = null;
                try {
                    jswallet = new JSONObject(walletExtend);
                    jswallet.put("ordertype", ordertype);
                    // An existing record's timestamp is kept, so re-adding an order does not reset
                    // its one-day expiry in CheckGoogleWallet; only a missing or zero time gets
                    // the current seconds.
                    if (ordertime == 0)
                        jswallet.put("ordertime", System.currentTimeMillis() / (1000));
                    else
                        jswallet.put("ordertime", ordertime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If walletExtend is not valid JSON, the constructor throws before assignment and
                // jswallet stays null, so the map is written back without this order.
                if (jswallet != null) userMap.put(OrderId, jswallet.toString());
            } else {
                JSONObject jswallet = null;
                try {
                    jswallet = new JSONObject(walletExtend);
                    jswallet.put("ordertype", ordertype);
                    jswallet.put("ordertime", System.currentTimeMillis() / (1000));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jswallet != null) userMap.put(OrderId, jswallet.toString());
            }
            JSONObject userJS = new JSONObject(userMap);
            editor.putString("AllOrderId", userJS.toString());
            editor.commit();
        }
    }

    public static void saveLoginUser(Context ctx, String uid, String username, String passwd, String bind_array, boolean type) {
        // username and passwd must be non-null, since they are trimmed first; the trimmed name
        // becomes both LastLoginName and the key in the account map.
        username = username.trim();
        passwd = passwd.trim();

        SharedPreferences pref = ctx.getSharedPreferences(LCWW_USERINFO, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putString("LastLoginName", username);
        editor.putBoolean("isMobile", type);
        editor.putString("bind_array", bind_array);
        String value = pref.getString("AllLoginUser", null);
        // The SD card copy is consulted only when the preference key has never been written, e.g.
        // after app data was cleared while the card file remains.
        if (value == null)
            value = getCacheDataByKey(ctx, "AllLoginUser");
        Map<String, String> userMap = null;
        if (value != null && !"".equals(value)) {
            userMap = getMapForJson(value);
        } else {
            userMap = new HashMap<String, String>();
        }
        // Removing and then putting again overwrites the stored password for an existing name;
        // HashMap keeps no order, so this does not move the name anywhere.
        if (userMap.containsKey(username)) {
            userMap.remove(username);
        }
        userMap.put(username, passwd);
        JSONObject userJS = new JSONObject(userMap);
        editor.putString("AllLoginUser", userJS.toString());
        // Marks the login as an account login: loginType "3", which getLoginTypeStr maps to
        // "wonder", and both the third-party and guest flags are cleared.
        editor.putBoolean("isThird", false);
        editor.putBoolean("guestLoin", false);
        editor.putBoolean("bind", true);
        editor.putString("loginType", "3");
        editor.putString("uid", uid);
        editor.putBoolean("isThird", false);
        editor.commit();

        String ids = getCacheDataByKey(ctx, "gameids");
        if (ids != null && !"".equals(ids)) {
            if (!Arrays.asList(ids.split("\u2211")).contains(LcwwProxyConfig.getGameId())) {
                ids = ids + "\u2211" + LcwwProxyConfig.getGameId();
            }
        } else {
            ids = LcwwProxyConfig.getGameId();
        }


        // The SD card is shared storage: it keeps the account names, never their passwords.
        Map<String, String> cardUsers = new HashMap<String, String>();
        for (String name : userMap.keySet()) {
            cardUsers.put(name, "");
        }
        // The card file holds exactly these three keys and is overwritten whole on each save, so
        // any other key written there earlier is lost.
        Map<String, String> cacheMap = new HashMap<String, String>();
        cacheMap.put("LastLoginName", username);
        cacheMap.put("AllLoginUser", new JSONObject(cardUsers).toString());
        cacheMap.put("gameids", ids);

        JSONObject cacheJson = new JSONObject(cacheMap);
        String cacheText = cacheJson.toString();
        // The JSON text goes through Base64.encode before it is written; getCacheDataFromSDCard
        // reverses this with Base64.decode.
        String base64Str = Base64.encode(cacheText.getBytes());
        saveCacheDataToSDCard(ctx, base64Str);
    }

    /**
     * bind must be non-null, and only "1" sets the bind flag. Unlike saveLoginUser, this touches
     * neither the account map nor the card file.
     */
    public static void saveThirdLoginUser(Context ctx, String uid, String logintype, String loginToken, String name, String bind_array, String bind) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_USERINFO, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putString("uid", uid);
        editor.putString("loginType", logintype);
        editor.putString("loginToken", loginToken);
        editor.putString("nickName", name);
        editor.putString("bind_array", bind_array);
        editor.putBoolean("bind", bind.equals("1"));
        // The nickname also replaces LastLoginName, so getLastLoginUser returns it after a
        // third-party login.
        editor.putString("LastLoginName", name);
        editor.putBoolean("isThird", true);
        editor.commit();
    }

    public static boolean isBind(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_USERINFO, Context.MODE_PRIVATE);
        return pref.getBoolean("bind", false);
    }

    // 获取是否是第三方登陆
    public static boolean isThirdLogin(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_USERINFO, Context.MODE_PRIVATE);
        return pref.getBoolean("isThird", false);
    }

    // 上次登陆的方式，不存在时为-1
    public static int getThirdLoginType(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_USERINFO, Context.MODE_PRIVATE);
        // loginType 以字符串保存
        try {
            // A stored value that is not a number, such as "" or "abc", yields -1, just like an
            // absent key.
            return Integer.parseInt(pref.getString("loginType", "-1"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // 获取上次登录的用户ID
    public static String getLastLoginUserId(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_USERINFO, Context.MODE_PRIVATE);
        return pref.getString("uid", "");
    }


    public static void setIsNeedBindTips(Context ctx, boolean isNeedBindTips) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_USERINFO, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean("isNeedBindTips", isNeedBindTips);
        editor.commit();
    }

    public static boolean isNeedBindTips(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_USERINFO, Context.MODE_PRIVATE);
        // Defaults to true, so the tips stay on until they are turned off explicitly.
        return pref.getBoolean("isNeedBindTips", true);
    }

    // 获取上次登录的用户名
    public static String getLastLoginUser(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_USERINFO, Context.MODE_PRIVATE);
        return pref.getString("LastLoginName", "");
    }

    // 获取上次登录的用户是否是手机号
    public static boolean getLastLoginUserType(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_USERINFO, Context.MODE_PRIVATE);
        // Defaults to true when no login has been saved yet.
        return pref.getBoolean("isMobile", true);
    }

    // 获取上次登录的用户绑定信息
    public static String getLastLoginBindArray(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_USERINFO, Context.MODE_PRIVATE);
        return pref.getString("bind_array", "");
    }

    public static String getGuestLoginUser(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_USERINFO, Context.MODE_PRIVATE);
        // No method in this class writes "GuestLoginName", so callers get null here unless
        // something else fills that key.
        return pref.getString("GuestLoginName", null);
    }

    public static String getLoginType(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_USERINFO, Context.MODE_PRIVATE);
        return pref.getString("loginType", "");
    }

    /**
     * Maps the stored loginType code to a label; codes other than 1, 2, 3 and 6 are returned
     * unchanged, so "4" stays "4" and an absent value gives "".
     */
    public static String getLoginTypeStr(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_USERINFO, Context.MODE_PRIVATE);
        String type = pref.getString("loginType", "");
        if (type.equals("1"))
            type = "visitors";
        else if (type.equals("2"))
            type = "facebook";
        else if (type.equals("3"))
            type = "wonder";
        else if (type.equals("6"))
            type = "google";
        return type;
    }

    public static String getToken(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_USERINFO, Context.MODE_PRIVATE);
        return pref.getString("loginToken", "");
    }

    public static String getNickName(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_USERINFO, Context.MODE_PRIVATE);
        return pref.getString("nickName", "");
    }

    /**
     * Prefers the preference copy and falls back to the card only when that copy is absent or
     * blank; may return null when neither source holds a list.
     */
    public static Set<String> getAllLoginUser(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_USERINFO, Context.MODE_PRIVATE);

        String userStr = pref.getString("AllLoginUser", null);
        Set<String> keyset = null;
        if (userStr != null && userStr.trim().length() > 0) {
            Map<String, String> userMap = getMapForJson(userStr);
            // The returned set is the key view of a freshly parsed map, so it does not follow
            // later saves.
            keyset = userMap.keySet();
        } else
            keyset = getAllLoginUserBySDCard(ctx);

        return keyset;
    }

    /**
     * Returns null when the card is not mounted, the file is missing or unreadable, or the file
     * has no "AllLoginUser" key.
     */
    public static Set<String> getAllLoginUserBySDCard(Context ctx) {
        Map<String, String> jssdcard = getCacheDataFromSDCard(ctx);
        Set<String> keyset = null;
        if (jssdcard != null && jssdcard.containsKey("AllLoginUser")) {
            String userStr = jssdcard.get("AllLoginUser");
            Map<String, String> userMap = getMapForJson(userStr);
            keyset = userMap.keySet();
        }
        return keyset;
    }

    /**
     * Looks the name up in the card's account map and returns its value, or "" when either the
     * name or the file is absent; saveLoginUser writes "" as every value there.
     */
    public static String getPassWordBySDCardUserName(Context ctx, String username) {
        Map<String, String> jssdcard = getCacheDataFromSDCard(ctx);
        if (jssdcard != null && jssdcard.containsKey("AllLoginUser")) {
            String userStr = jssdcard.get("AllLoginUser");
            Map<String, String> userMap = getMapForJson(userStr);
            if (userMap.containsKey(username))
                return userMap.get(username);
        }
        return "";
    }

    /**
     * Like saveLoginUser, this falls back to the card only when the preference key is absent; a
     * stored blank string returns "" without checking the card.
     */
    public static String getPasswordByUsername(Context ctx, String username) {
        if (username == null || "".equals(username)) return "";
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_USERINFO, Context.MODE_PRIVATE);
        String userStr = pref.getString("AllLoginUser", null);
        if (userStr == null)
            userStr = getCacheDataByKey(ctx, "AllLoginUser");
        if (userStr != null && userStr.trim().length() > 0) {
            Map<String, String> userMap = getMapForJson(userStr);
            if (userMap.containsKey(username))
                return userMap.get(username);
        }
        return "";
    }

    public static boolean getCanAutoLogin(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_USERINFO, Context.MODE_PRIVATE);
        return pref.getBoolean("autoLogin", false);
    }

    public static void setCanAutoLogin(Context ctx, boolean canAutoLogin) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_USERINFO, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean("autoLogin", canAutoLogin);
        editor.commit();
    }

    public static boolean getUserCenterCanWord(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_USERINFO, Context.MODE_PRIVATE);
        return pref.getBoolean("userCenterWork", false);
    }

    public static void setUserCenterCanWord(Context ctx, boolean canUserCenterWord) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_USERINFO, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean("userCenterWork", canUserCenterWord);
        editor.commit();
    }

    public static boolean getCanGuestLogin(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_USERINFO, Context.MODE_PRIVATE);
        return pref.getBoolean("canguestlogin", false);
    }

    public static void setCanGuestLogin(Context ctx, boolean can) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_USERINFO, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean("canguestlogin", can);
        editor.commit();
    }

    public static boolean getCanThirdLogin(Context ctx, boolean can) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_USERINFO, Context.MODE_PRIVATE);

        int qq = pref.getInt("qq", 0);
        int weibo = pref.getInt("weibo", 0);
        int wx = pref.getInt("wx", 0);

        return pref.getBoolean("", can);
    }

    public static void setCanThirdLogin(Context ctx, Map<String, Integer> threeLoginType) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_USERINFO, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        // Each of "qq", "weibo" and "wx" must be present in the map, because unboxing a missing
        // Integer throws NullPointerException.
        editor.putInt("qq", threeLoginType.get("qq"));
        editor.putInt("weibo", threeLoginType.get("weibo"));
        editor.putInt("wx", threeLoginType.get("wx"));
        editor.commit();
    }

    public static boolean getIsAutoLoginChoose(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_USERINFO, Context.MODE_PRIVATE);
        // Defaults to true until setIsAutoLoginChoose stores otherwise.
        return pref.getBoolean("autoLoginType", true);
    }

    public static void setIsAutoLoginChoose(Context ctx, boolean autoLoginChoose) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_USERINFO, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean("autoLoginType", autoLoginChoose);
        editor.commit();
    }

    public static void setMacId(Context ctx, String macId) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_USERINFO, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putString("macId", macId);
        editor.commit();
    }

    public static String getMacId(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_USERINFO, Context.MODE_PRIVATE);
        return pref.getString("macId", "");
    }

    public static void setFisrtBoot(Context ctx, boolean firstboot) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_USERINFO, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean("firstboot", firstboot);
        editor.commit();
    }

    public static boolean isFirstBoot(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_USERINFO, Context.MODE_PRIVATE);
        // Defaults to true until setFisrtBoot(false) is called.
        return pref.getBoolean("firstboot", true);
    }

    /**
     * Records today's date before comparing it, so only the first call on a given calendar day
     * returns true and later calls that day return false. The date uses the device's default time
     * zone in yyyy-MM-dd form.
     */
    public static boolean isTodayFirstBoot(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_USERINFO, Context.MODE_PRIVATE);
        String boottime = pref.getString("bootDate", null);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String nowTime = sdf.format(new Date());
        Editor editor = pref.edit();
        editor.putString("bootDate", nowTime);
        editor.commit();
        if (nowTime.equals(boottime))
            return false;
        else
            return true;
    }


    /**
     * Writes jsstr to lcwwgame/data.txt under the external storage root, replacing any earlier
     * content. It does nothing when storage is not mounted, and I/O errors are only printed.
     */
    public static void saveCacheDataToSDCard(Context ctx, String jsstr) {
        if (isSDCardMounted()) {
            File storageRoot = Environment.getExternalStorageDirectory();
            String dir = storageRoot.getPath() + "/lcwwgame";
            File filePath = new File(dir);
            // mkdirs also creates missing parent folders; its result is not checked, so a failure
            // shows up as an IOException when the file is created below.
            if (!filePath.exists())
                filePath.mkdirs();
            String path = filePath.getPath() + "/data.txt";
            File file = new File(path);
            BufferedWriter bf = null;
            try {
                if (!file.exists())
                    file.createNewFile();
                // FileWriter without append mode truncates the file, so the card holds one record
                // at a time; it writes in the default charset.
                bf = new BufferedWriter(new FileWriter(file));
                bf.write(jsstr);
                bf.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the file handle even when the write fails partway.
                if (bf != null) {
                    try {
                        bf.close();
                        bf = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns null, not "", when the card data or the key is missing, which lets callers tell "no
     * card copy" apart from a stored empty value.
     */
    public static String getCacheDataByKey(Context ctx, String key) {
        Map<String, String> jssdcard = getCacheDataFromSDCard(ctx);
        if (jssdcard != null && jssdcard.containsKey(key))
            return jssdcard.get(key);
        return null;
    }

    /**
     * Reads only the first line of data.txt, so the stored text must be a single line; any failure
     * in reading, decoding or parsing is caught and yields null.
     */
    public static Map<String, String> getCacheDataFromSDCard(Context ctx) {
        Map<String, String> userMap = null;
        if (isSDCardMounted()) {
            File storageRoot = Environment.getExternalStorageDirectory();
            String dir = storageRoot.getPath() + "/lcwwgame";
            File filePath = new File(dir);
            if (filePath.exists()) {
                String path = filePath.getPath() + "/data.txt";
                File file = new File(path);
                if (file.exists()) {
                    BufferedReader bf = null;
                    try {
                        bf = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                        String jsonStr = bf.readLine();
                        byte[] decodeByte = Base64.decode(jsonStr);
                        userMap = UserDateCacheUtil.getMapForJson(new String(decodeByte));

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (bf != null) {
                            try {
                                bf.close();
                                bf = null;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return userMap;
    }

    public static boolean isSDCardMounted() {
        String status = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so a read-only card or any other state returns false, and
        // reads skip such a card as well as writes.
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        return true;
    }

    /**
     * 浮漂开关
     *
     * @param isShow true浮漂显示  false浮漂隐藏
     */
    public static void setFloatViewStatus(Context ctx, boolean isShow) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_USERINFO, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean("isShow", isShow);
        editor.commit();
    }

    public static boolean getFloatViewStatus(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_USERINFO, Context.MODE_PRIVATE);
        // Defaults to hidden when the flag was never saved.
        return pref.getBoolean("isShow", false);
    }

    /**
     * 保存浮漂的Y轴坐标
     */
    public static void saveFloatViewYPosition(Context ctx, float y) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_USERINFO, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putFloat("FloatViewYPosition", y);
        editor.commit();
    }

    /**
     * 获取保存后浮漂的Y轴坐标
     */
    public static float getFloatViewYPosition(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(LCWW_USERINFO, Context.MODE_PRIVATE);
        // -1 marks "never saved", leaving callers to pick their own starting position.
        return pref.getFloat("FloatViewYPosition", -1);
    }


    /**
     * Flattens one level of a JSON object into string pairs, because getString turns numbers and
     * nested objects into text: {"a":1} gives "a" -> "1". Returns null rather than an empty map
     * for null input or for text that is not a JSON object.
     */
    public static Map<String, String> getMapForJson(String jsonStr) {
        JSONObject jsonObject;
        Map<String, String> valueMap = null;
        try {
            jsonObject = new JSONObject(jsonStr);

            Iterator<String> keyIter = jsonObject.keys();
            String key;
            String value;
            valueMap = new HashMap<String, String>();
            while (keyIter.hasNext()) {
                key = keyIter.next();
                value = jsonObject.getString(key);
                valueMap.put(key, value);
            }

        } catch (Exception e) {
            e.printStackTrace();
            valueMap = null;
        }

        return valueMap;
    }

}
