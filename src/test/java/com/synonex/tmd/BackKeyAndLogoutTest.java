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
import com.qm.util.base.PlatformConfig;
import com.qm.util.base.ResourcesUtil;
import com.zalnetia.sdk.SDKApi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Properties;

public class BackKeyAndLogoutTest extends SdkTestCase {

    /** Registers a new account through the first-login and register screens; the login result (3). */
    static JSONObject register(SdkTestCase t, String account) throws Exception {
        SDKApi.OnGameMessageReturn(t.activity, "{\"method\":\"showLoginView\"}");
        t.tap(LWBaseDialog.getCurrentDialog(), "lw_first_login_regbtn");
        LWBaseDialog screen = (LWBaseDialog) LWBaseDialog.getCurrentDialog();
        ((EditText) screen.findViewById(ResourcesUtil.getViewID(t.activity, "lw_et_account"))).setText(account);
        ((EditText) screen.findViewById(ResourcesUtil.getViewID(t.activity, "lw_et_password"))).setText("secret99");
        t.tap(screen, "lw_btn_register");
        return t.awaitResult(3);
    }

    /** Changes one setting the SDK has read, for this test's process only. */
    static void setting(String key, String value) throws Exception {
        PlatformConfig.getInstance().getData(key, "");
        Field data = PlatformConfig.class.getDeclaredField("data");
        data.setAccessible(true);
        ((Properties) data.get(PlatformConfig.getInstance())).setProperty(key, value);
    }

    @Test
    public void logoutGivesTheUserAndClearsTheSavedFacebookIds() throws Exception {
        startGame();
        JSONObject login = register(this, "player01");
        SharedPreferences data = activity.getSharedPreferences("data", 0);
        data.edit().putString("fb_partner_uid", "fb-1").putString("fb_uid", login.getString("uid")).commit();

        SDKApi.OnGameMessageReturn(activity, "{\"method\":\"doLogout\"}");
        JSONObject logout = awaitResult(7);
        assertEquals(login.getString("uid"), logout.getString("uid"));
        assertEquals("player01", logout.getString("account"));
        assertEquals("", data.getString("fb_partner_uid", null));
        assertEquals("", data.getString("fb_uid", null));
        assertNull(com.qm.proxy.openapi.WDSdk.getInstance().getUserData());

        SDKApi.OnGameMessageReturn(activity, "{\"method\":\"showLoginView\"}");
        LWBaseDialog next = (LWBaseDialog) LWBaseDialog.getCurrentDialog();
        assertTrue(next instanceof LwFirstLoginActivity_v2);
        assertEquals("player01", ((EditText) next.findViewById(ResourcesUtil.getViewID(activity, "lw_et_account"))).getText().toString());
    }

    @Test
    public void logoutBeforeInitFails() throws Exception {
        server.stop();
        server = null;
        activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        recordResults();
        awaitResult(2);
        SDKApi.OnGameMessageReturn(activity, "{\"method\":\"doLogout\"}");
        awaitResult(8);
        assertNull(result(7));
    }

    @Test
    public void backKeyAsksToExitOrLeavesExitToTheGame() throws Exception {
        startGame();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertEquals("Exit Game", shadowOf(exit).getTitle().toString());
        assertNull(result(12));

        JSONObject login = register(this, "player02");
        setting("LW_CP_EXIT_GAME", "true");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        JSONObject handed = awaitResult(12);
        assertEquals(login.getString("uid"), handed.getString("uid"));
        assertEquals("player02", handed.getString("account"));

        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(unityMessages().contains("SDKMgr.OnSDKMessage: {\"method\":\"android_back\"}"));
    }
}
