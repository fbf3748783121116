/*
 * Keeps two kinds of process-wide state. Saved accounts live in lw_accounts.json under the app's
 * files directory as one JSON array. Every change reads the whole file into a list, edits the list
 * and writes the whole array back. The SDK server hosts come from the LW_HOSTS setting and are
 * loaded once into hostList, with hostIndex picking the current one; checkHostblock rotates it and
 * getHost returns it, so LWHttpUtil's next request goes to the new host. Every public method is
 * synchronized on the class, which covers both the file and the host state.
 */
package com.qm.proxy.framework.util;

import android.content.Context;
import android.text.TextUtils;

import com.qm.proxy.openapi.WDSdk;
import com.qm.util.base.LWLogUtil;
import com.qm.util.base.PlatformConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The saved accounts, newest first, kept as a JSON array in a file of the app; and the SDK
 * server's host list from the setting LW_HOSTS, where a network error moves on to the next host.
 */
public class AppUtil {

    /**
     * Resolved against Context.getFilesDir(), so the file sits in the app's internal storage and
     * disappears when its data is cleared.
     */
    private static final String ACCOUNTS_FILE = "lw_accounts.json";

    /**
     * Filled once by setHostListData and never cleared, so a later change to LW_HOSTS is not
     * picked up while the process lives.
     */
    private static final ArrayList<String> hostList = new ArrayList<String>();
    /**
     * Position of the current host in hostList; it only means something while the list is
     * non-empty and is kept below its size by the modulo in checkHostblock.
     */
    private static int hostIndex = 0;

    /**
     * Puts the account at the front of the saved list, dropping any older entry with the same
     * passport. An account without a passport is not saved.
     */
    public static synchronized void saveDatatoFile(UserData userData) {
        Context ctx = WDSdk.getInstance().getActivity();
        // An empty passport would give removeByPassport no key to de-duplicate on, so such
        // accounts are skipped.
        if (ctx == null || userData == null || TextUtils.isEmpty(userData.getPassport())) {
            return;
        }
        ArrayList<UserData> users = getAllUserData(ctx);
        // Removing first and then inserting at 0 moves a re-login to the top: saved [a, b, c],
        // logging in as b gives [b, a, c].
        removeByPassport(users, userData.getPassport());
        users.add(0, userData);
        // Rewrites the whole file; a write failure is only logged and the caller is not told.
        writeUsers(ctx, users);
    }

    /**
     * The saved accounts, newest first; an empty list when there are none.
     */
    public static synchronized ArrayList<UserData> getAllUserData(Context ctx) {
        ArrayList<UserData> users = new ArrayList<UserData>();
        // A null context falls back to the SDK's activity; if that is also null the result is an
        // empty list rather than an error.
        if (ctx == null) {
            ctx = WDSdk.getInstance().getActivity();
        }
        if (ctx == null) {
            return users;
        }
        File file = new File(ctx.getFilesDir(), ACCOUNTS_FILE);
        if (!file.exists()) {
            return users;
        }
        try {
            // Any parse error is caught below and keeps the entries read before it, so a broken
            // file gives a shorter or empty list.
            JSONArray array = new JSONArray(readFile(file));
            for (int i = 0; i < array.length(); i++) {
                JSONObject js = array.getJSONObject(i);
                UserData user = new UserData();
                // optString with "" turns missing keys into empty strings instead of failing the
                // whole read.
                user.setUid(js.optString("uid", ""));
                user.setPassport(js.optString("passport", ""));
                user.setPassword(js.optString("password", ""));
                user.setSessionid(js.optString("sessionid", ""));
                user.setReview(js.optString("review", ""));
                user.setFb_private(js.optString("fb_private", ""));
                user.setNickname(js.optString("nickname", ""));
                users.add(user);
            }
        } catch (Exception e) {
            LWLogUtil.e("AppUtil: saved accounts not read: " + e);
        }
        return users;
    }

    /**
     * Removes the saved account with the same passport.
     */
    public static synchronized void deleteDataFile(UserData userData) {
        Context ctx = WDSdk.getInstance().getActivity();
        // Unlike saveDatatoFile, an empty passport passes here and removes saved entries whose
        // passport is also empty.
        if (ctx == null || userData == null || userData.getPassport() == null) {
            return;
        }
        ArrayList<UserData> users = getAllUserData(ctx);
        // The file is rewritten only when something was actually removed.
        if (removeByPassport(users, userData.getPassport())) {
            writeUsers(ctx, users);
        }
    }

    /**
     * The most recently saved account, or null when none is saved.
     */
    public static synchronized UserData getUserData() {
        ArrayList<UserData> users = getAllUserData(WDSdk.getInstance().getActivity());
        // Index 0 is the newest because saveDatatoFile always inserts at the front.
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * Loads the host list from LW_HOSTS (separated by "|") when it is not loaded yet.
     */
    public static synchronized void setHostListData(Context ctx) {
        // Loaded at most once per process; the ctx argument is not used.
        if (!hostList.isEmpty()) {
            return;
        }
        String hosts = PlatformConfig.getInstance().getData("LW_HOSTS", "");
        // Example: " h1/ | h2// || h3" gives [h1, h2, h3]; the empty piece between the two bars is
        // dropped by the length check.
        for (String host : hosts.split("\\|")) {
            host = host.trim();
            // Trailing slashes are stripped because LWHttpUtil appends paths that start with "/".
            while (host.endsWith("/")) {
                host = host.substring(0, host.length() - 1);
            }
            if (host.length() > 0) {
                hostList.add(host);
            }
        }
        hostIndex = 0;
    }

    /**
     * Moves on to the next host, after the last one back to the first.
     */
    public static synchronized void checkHostblock(Context ctx) {
        setHostListData(ctx);
        if (!hostList.isEmpty()) {
            // With three hosts the index goes 0, 1, 2, 0; with one host it stays 0, so a retry
            // reaches the same host.
            hostIndex = (hostIndex + 1) % hostList.size();
            LWLogUtil.d("AppUtil: host now " + hostList.get(hostIndex));
        }
    }

    /**
     * The current SDK server base URL without a trailing slash, or "" when no host is set.
     */
    public static synchronized String getHost() {
        setHostListData(WDSdk.getInstance().getActivity());
        // Returns "" when LW_HOSTS is empty or missing, and LWHttpUtil's URLs are then just the
        // path.
        return hostList.isEmpty() ? "" : hostList.get(hostIndex);
    }

    /**
     * Walks backwards so a removal does not skip the element that slides into the freed slot;
     * every match is removed, not only the first.
     */
    private static boolean removeByPassport(ArrayList<UserData> users, String passport) {
        boolean removed = false;
        for (int i = users.size() - 1; i >= 0; i--) {
            if (passport.equals(users.get(i).getPassport())) {
                users.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Key names must match the ones getAllUserData reads back.
     */
    private static void writeUsers(Context ctx, ArrayList<UserData> users) {
        JSONArray array = new JSONArray();
        try {
            for (UserData user : users) {
                JSONObject js = new JSONObject();
                js.put("uid", user.getUid());
                js.put("passport", user.getPassport());
                js.put("password", user.getPassword());
                js.put("sessionid", user.getSessionid());
                js.put("review", user.getReview());
                js.put("fb_private", user.getFb_private());
                js.put("nickname", user.getNickname());
                array.put(js);
            }
            OutputStream out = new FileOutputStream(new File(ctx.getFilesDir(), ACCOUNTS_FILE));
            try {
                // Encoded as UTF-8 to match readFile's decoding.
                out.write(array.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            LWLogUtil.e("AppUtil: saved accounts not written: " + e);
        }
    }

    private static String readFile(File file) throws Exception {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at end of stream, and the > 0 test stops on that.
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            // Decoded only after all bytes are in, so a multi-byte character split across two
            // 4096-byte reads stays whole.
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
