/*
 * Checks how the SDK keeps accounts and settings on the device. AppUtil keeps a saved-account
 * list, newest first, and deletes from it by passport. UserDateCacheUtil writes logins both to the
 * app preferences and to the SD card. LcwwProxyConfig reads its values from the shipped properties
 * file. Each test starts the game through SdkTestCase.startGame, after the base class has reset
 * the statics, so the account store begins empty. The last test also resolves every configured
 * server address to show that each one is a loopback address.
 */
package com.synonex.tmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qm.proxy.framework.LcwwProxyConfig;
import com.qm.proxy.framework.util.AppUtil;
import com.qm.proxy.framework.util.UserData;
import com.qm.proxy.framework.util.UserDateCacheUtil;

import org.junit.Test;

import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The saved-account list, the account cache on the SD card and the settings, as the login
 * screens and the server requests read them.
 */
public class SavedAccountsAndSettingsTest extends SdkTestCase {

    /**
     * Builds a UserData with only passport and password set. Deletes pass an empty password
     * because the list is matched by passport alone.
     */
    private static UserData account(String passport, String password) {
        UserData user = new UserData();
        user.setPassport(passport);
        user.setPassword(password);
        return user;
    }

    /**
     * Keeps the passports in the order AppUtil returns them, so the assertions check order as well
     * as membership.
     */
    private List<String> savedPassports() {
        List<String> passports = new ArrayList<String>();
        for (UserData user : AppUtil.getAllUserData(activity)) {
            passports.add(user.getPassport());
        }
        return passports;
    }

    @Test
    public void savedAccountsAreNewestFirstAndDeletedByPassport() throws Exception {
        startGame();
        // No user exists before the first save, because the base class empties AppUtil's static
        // collections before each test.
        assertNull(AppUtil.getUserData());
        AppUtil.saveDatatoFile(account("alpha01", "pw1"));
        AppUtil.saveDatatoFile(account("bravo02", "pw2"));
        AppUtil.saveDatatoFile(account("charlie3", "pw3"));
        // Each save goes to the front. Saving alpha01, bravo02 and charlie3 in that order reads
        // back as charlie3, bravo02, alpha01.
        assertEquals(Arrays.asList("charlie3", "bravo02", "alpha01"), savedPassports());

        // Saving a passport already in the list moves it to the front instead of adding a second
        // entry, and the new password replaces the old one.
        AppUtil.saveDatatoFile(account("alpha01", "pw1-new"));
        assertEquals(Arrays.asList("alpha01", "charlie3", "bravo02"), savedPassports());
        // getUserData returns the front entry, so it now carries pw1-new.
        assertEquals("pw1-new", AppUtil.getUserData().getPassword());

        // The entry goes even though the password given is blank, so the password takes no part in
        // matching.
        AppUtil.deleteDataFile(account("charlie3", ""));
        assertEquals(Arrays.asList("alpha01", "bravo02"), savedPassports());
        AppUtil.deleteDataFile(account("alpha01", ""));
        // Once alpha01 leaves the front, the next entry, bravo02, becomes the current user.
        assertEquals("bravo02", AppUtil.getUserData().getPassport());
        AppUtil.deleteDataFile(account("bravo02", ""));
        // Deleting the last entry leaves no current user, as at the start.
        assertNull(AppUtil.getUserData());
    }

    @Test
    public void theSdCardCacheComesBackWhenTheAppPreferencesAreGone() throws Exception {
        startGame();
        // Two logins with different uids; the later one becomes LastLoginName on the card.
        UserDateCacheUtil.saveLoginUser(activity, "100001", "cardUser1", "cardPass1", "", false);
        UserDateCacheUtil.saveLoginUser(activity, "100002", "cardUser2", "cardPass2", "", false);
        Map<String, String> card = UserDateCacheUtil.getCacheDataFromSDCard(activity);
        assertEquals("cardUser2", card.get("LastLoginName"));
        // The card record also carries the game id from the shipped settings, under the key
        // gameids.
        assertEquals(settings().getProperty("LW_GAME_ID"), card.get("gameids"));
        HashSet<String> both = new HashSet<String>(Arrays.asList("cardUser1", "cardUser2"));
        // Both names are on the card, so each save adds to the set rather than replacing it.
        assertEquals(both, UserDateCacheUtil.getAllLoginUserBySDCard(activity));
        // The card is shared storage: passwords stay in the app's own preferences.
        assertEquals("cardPass1", UserDateCacheUtil.getPasswordByUsername(activity, "cardUser1"));
        // For a known user the card lookup gives an empty string, not null.
        assertEquals("", UserDateCacheUtil.getPassWordBySDCardUserName(activity, "cardUser1"));

        // As after a reinstall: only the card knows the accounts, and the next save keeps them.
        activity.getSharedPreferences("LCWWGlobalUserInfo", 0).edit().clear().commit();
        // With the preferences cleared, getAllLoginUser still returns both names, so it falls back
        // to the card list.
        assertEquals(both, UserDateCacheUtil.getAllLoginUser(activity));
        // The password cannot come back, because it was kept only in the cleared preferences.
        assertEquals("", UserDateCacheUtil.getPasswordByUsername(activity, "cardUser2"));
        // The next save merges with the names recovered from the card instead of starting a list
        // of one.
        UserDateCacheUtil.saveLoginUser(activity, "100003", "cardUser3", "cardPass3", "", false);
        assertEquals(new HashSet<String>(Arrays.asList("cardUser1", "cardUser2", "cardUser3")),
                UserDateCacheUtil.getAllLoginUser(activity));
    }

    @Test
    public void settingsComeFromTheShippedFileAndTheServerIsOnThisMachine() throws Exception {
        startGame();
        // The expected values come from the same file in the source tree, so they follow any edit
        // to it.
        Properties p = settings();
        // Each pair is {file value, value the SDK reports}. Booleans are compared as strings, so
        // the file must hold exactly true or false for those keys.
        String[][] expected = {
                {p.getProperty("LW_GAME_ID"), LcwwProxyConfig.getGameId()},
                {p.getProperty("LW_SECRET_KEY"), LcwwProxyConfig.getSecretKey()},
                {p.getProperty("LW_PARTNER_ID"), LcwwProxyConfig.getPartnerId()},
                {p.getProperty("LW_AD_CHANNEL"), LcwwProxyConfig.getAdChannel()},
                {p.getProperty("LW_PKG_CHANNEL"), LcwwProxyConfig.getPkgChannel()},
                {p.getProperty("LW_ORIENTATION"), LcwwProxyConfig.getOrientation()},
                {p.getProperty("LW_GAME_TYPE"), LcwwProxyConfig.getGametype()},
                {p.getProperty("LW_GOOGLE_PLUS_ID"), LcwwProxyConfig.getGooglePlusId()},
                {p.getProperty("LW_PLUGIN_PAY"), LcwwProxyConfig.getPluginPay()},
                {p.getProperty("LW_PLUGIN_URL"), LcwwProxyConfig.getPluginURL()},
                {p.getProperty("LW_PLUGIN_DA"), LcwwProxyConfig.getPluginDA()},
                {p.getProperty("LW_DEBUG"), String.valueOf(LcwwProxyConfig.isDebugMode())},
                {p.getProperty("LW_LANGUAGE_MODIFIABLE"), String.valueOf(LcwwProxyConfig.isLanguageModifiable())},
        };
        for (String[] pair : expected) {
            assertEquals(pair[0], pair[1]);
        }
        // LW_HOSTS is pipe-separated. The backslashes are needed because split takes a regular
        // expression, and a bare pipe would split between every character.
        String[] hosts = p.getProperty("LW_HOSTS").split("\\|");
        // The first listed host is the one in use right after start.
        assertEquals(hosts[0], AppUtil.getHost());
        List<String> addresses = new ArrayList<String>(Arrays.asList(hosts));
        addresses.add(p.getProperty("LW_CUSTOMER_GETPOINT_URL"));
        for (String address : addresses) {
            // Each address is parsed as a URI and its host resolved. The message argument names
            // any address that is not a loopback address.
            assertTrue(address, InetAddress.getByName(URI.create(address).getHost()).isLoopbackAddress());
        }
    }
}
