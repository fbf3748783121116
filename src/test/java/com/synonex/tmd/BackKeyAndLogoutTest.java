/*
 * Checks logout, logout before init and the back key, all driven through the game bridge against
 * the test server from SdkTestCase.
 */
package com.synonex.tmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.EditText;

import com.qm.sdk.activity.LWBaseDialog;
import com.qm.sdk.activity.LwFirstLoginActivity_v2;
import com.qm.util.base.ResourcesUtil;
import com.zalnetia.sdk.SDKApi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class BackKeyAndLogoutTest extends SdkTestCase {

    @Test
    public void logoutGivesTheUserAndClearsTheSavedFacebookIds() throws Exception {
        startGame();
        JSONObject login = registerOnScreens("player01", "secret99");
        SharedPreferences data = activity.getSharedPreferences("data", 0);
        // fb_partner_uid and fb_uid are saved first so the test can see logout reset them.
        data.edit().putString("fb_partner_uid", "fb-1").putString("fb_uid", login.getString("uid")).commit();

        SDKApi.OnGameMessageReturn(activity, "{\"method\":\"doLogout\"}");
        // Logout's result 7 carries the user who was logged in, and afterwards WDSdk has no user.
        JSONObject logout = awaitResult(7);
        assertEquals(login.getString("uid"), logout.getString("uid"));
        assertEquals("player01", logout.getString("account"));
        // The entries are overwritten with empty strings rather than removed, so the null default
        // never comes back.
        assertEquals("", data.getString("fb_partner_uid", null));
        assertEquals("", data.getString("fb_uid", null));
        assertNull(com.qm.proxy.openapi.WDSdk.getInstance().getUserData());

        SDKApi.OnGameMessageReturn(activity, "{\"method\":\"showLoginView\"}");
        // Reopening login shows the first-login screen with the logged-out account already filled
        // in.
        LWBaseDialog next = (LWBaseDialog) LWBaseDialog.getCurrentDialog();
        assertTrue(next instanceof LwFirstLoginActivity_v2);
        assertEquals("player01", ((EditText) next.findViewById(ResourcesUtil.getViewID(activity, "lw_et_account"))).getText().toString());
    }

    @Test
    public void logoutBeforeInitFails() throws Exception {
        // The server is stopped before the activity is built, so init fails and shows up as result
        // 2.
        server.stop();
        server = null;
        activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        recordResults();
        awaitResult(2);
        SDKApi.OnGameMessageReturn(activity, "{\"method\":\"doLogout\"}");
        // Logout before a successful init gives result 8 and never result 7.
        awaitResult(8);
        assertNull(result(7));
    }

    @Test
    public void backKeyAsksToExitOrLeavesExitToTheGame() throws Exception {
        startGame();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // By default the back key is consumed and an exit dialog opens; nothing is handed to the
        // game as result 12.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertEquals("Exit Game", shadowOf(exit).getTitle().toString());
        assertNull(result(12));

        JSONObject login = registerOnScreens("player02", "secret99");
        // Once LW_CP_EXIT_GAME is true, the same key hands exit to the game as result 12, carrying
        // the current user.
        setting("LW_CP_EXIT_GAME", "true");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        JSONObject handed = awaitResult(12);
        assertEquals(login.getString("uid"), handed.getString("uid"));
        assertEquals("player02", handed.getString("account"));

        // The key release goes through the bridge, which sends android_back to the game.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(unityMessages().contains("SDKMgr.OnSDKMessage: {\"method\":\"android_back\"}"));
    }
}
