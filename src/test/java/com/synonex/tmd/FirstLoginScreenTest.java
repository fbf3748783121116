/*
 * Drives the first-login dialog the way a player would: typing, tapping login, guest login, the
 * agreement toggle and the terms links. It then checks results, server requests and game messages.
 */
package com.synonex.tmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.qm.proxy.framework.util.AppUtil;
import com.qm.proxy.openapi.WDSdk;
import com.qm.sdk.activity.LWBaseDialog;
import com.qm.sdk.activity.LwAccountInfoActivity_v2;
import com.qm.sdk.activity.LwContentActivity_v2;
import com.qm.sdk.activity.LwFirstLoginActivity_v2;
import com.qm.util.base.ResourcesUtil;
import com.zalnetia.sdk.SDKApi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;

public class FirstLoginScreenTest extends SdkTestCase {

    @Test
    public void typedAccountLogsInAndAfterLogoutTheScreenComesBackFilledIn() throws Exception {
        startGame();
        // The account is registered on the test server first, so the typed login has something to
        // match.
        String uid = register("player01", "secret01", "");
        Dialog screen = showLoginView();
        assertTrue(screen instanceof LwFirstLoginActivity_v2);
        type(screen, "lw_et_account", "player01");
        type(screen, "lw_et_password", "secret01");
        tap(screen, "lw_first_login_loginbtn");
        // A login shows up as result 3 with the registered uid.
        JSONObject login = awaitResult(3);
        assertEquals(uid, login.getString("uid"));
        // The game also gets an sdk_logined message carrying the same uid and a non-empty token.
        JSONObject message = loginMessage();
        assertEquals("sdk_logined", message.getString("method"));
        assertEquals(uid, message.getString("uid"));
        assertEquals(login.getString("token"), message.getString("token"));
        assertTrue(message.getString("token").length() > 0);

        SDKApi.OnGameMessageReturn(activity, "{\"method\":\"doLogout\"}");
        awaitResult(7);
        // Clearing results stops the earlier result 3 from satisfying the next wait.
        results.clear();
        screen = showLoginView();
        assertTrue(screen instanceof LwFirstLoginActivity_v2);
        // After logout both the account and its password are filled back in, so a single tap logs
        // in again.
        assertEquals("player01", text(screen, "lw_et_account"));
        assertEquals("secret01", text(screen, "lw_et_password"));
        tap(screen, "lw_first_login_loginbtn");
        assertEquals(uid, awaitResult(3).getString("uid"));
    }

    @Test
    public void emptyFieldsShowTheirTipAndTheAgreementMustBeOn() throws Exception {
        startGame();
        Dialog screen = showLoginView();
        type(screen, "lw_et_password", "secret01");
        // An empty account is refused first; then a password of only spaces counts as empty.
        refused(screen, "lw_inputaccout");
        type(screen, "lw_et_account", "player01");
        type(screen, "lw_et_password", "  ");
        refused(screen, "lw_inputpw");

        type(screen, "lw_et_password", "secret01");
        ImageView agree = (ImageView) view(screen, "lw_iv_agree");
        // Tapping the agreement icon switches it off, and login then shows only the agreement tip
        // and sends no request.
        tap(screen, "lw_iv_agree");
        assertEquals(ResourcesUtil.getDrawableId(activity, "lw_agree_no"), picture(agree));
        tap(screen, "lw_first_login_loginbtn");
        assertEquals(str("lw_agree_tips"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, sent("/user/login"));
        tap(screen, "lw_iv_agree");
        assertEquals(ResourcesUtil.getDrawableId(activity, "lw_agree_yes"), picture(agree));
        tap(screen, "lw_first_login_loginbtn");
        // Switching it back on lets exactly one login request reach the server.
        assertEquals(1, sent("/user/login"));
    }

    @Test
    public void guestGetsAnAccountItsPictureAndIsLoggedIn() throws Exception {
        startGame();
        // Guest login needs no input; the created account starts with guest and becomes the user's
        // passport.
        tap(showLoginView(), "lw_ll_bottom_login_guest");
        String account = awaitResult(3).getString("account");
        assertTrue(account, account.startsWith("guest"));
        assertEquals(account, AppUtil.getUserData().getPassport());
        // After a guest login the account-info dialog opens showing the account name.
        Dialog info = LWBaseDialog.getCurrentDialog();
        assertTrue(info instanceof LwAccountInfoActivity_v2);
        assertTrue(text(info, "tvusername").contains(account));
        // The private static picture folder is read by reflection and must be the camera folder
        // under DCIM.
        Field folder = LwAccountInfoActivity_v2.class.getDeclaredField("SAVE_REAL_PATH");
        folder.setAccessible(true);
        assertTrue(((String) folder.get(null)).endsWith("/DCIM/Camera/"));
        File picture = new File((String) folder.get(null), "ExampleGame-" + account + ".jpg");
        try (FileInputStream in = new FileInputStream(picture)) {
            // The saved file must start with FF D8, the start-of-image marker that every JPEG
            // begins with.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    @Test
    public void termsAndPrivacyOpenWithTheSdkLanguage() throws Exception {
        startGame();
        Dialog screen = showLoginView();
        String language = WDSdk.getInstance().getSdkLanguage();
        // The language must be non-empty, or the URL suffix checks below would prove nothing.
        assertNotEquals("", language);
        tap(screen, "lw_tv_agree");
        Dialog page = LWBaseDialog.getCurrentDialog();
        assertTrue(page instanceof LwContentActivity_v2 && page.isShowing());
        // Both links open a content page whose URL ends with the current SDK language.
        assertTrue(loadedUrl(page), loadedUrl(page).endsWith("/serviceTerms/" + language));
        tap(page, "lw_iv_back");
        // Back closes only the content page; the login screen stays up underneath.
        assertTrue(!page.isShowing() && screen.isShowing());
        tap(screen, "lw_tv_permission");
        page = LWBaseDialog.getCurrentDialog();
        assertTrue(loadedUrl(page), loadedUrl(page).endsWith("/privacyPolicy/" + language));
    }

    /** Taps login; the tip shows as toast and on the screen, and no request goes out. */
    private void refused(Dialog screen, String tip) {
        tap(screen, "lw_first_login_loginbtn");
        assertEquals(str(tip), ShadowToast.getTextOfLatestToast());
        assertEquals(str(tip), text(screen, "lw_tv_message"));
        assertEquals(View.VISIBLE, view(screen, "lw_rl_wrong_tips").getVisibility());
        assertEquals(0, sent("/user/login"));
        assertNull(result(3));
    }

    /** The sdk_logined message the game got through Unity. */
    private static JSONObject loginMessage() throws Exception {
        for (String m : unityMessages()) {
            if (m.startsWith("SDKMgr.OnSDKMessage: ") && m.contains("sdk_logined")) {
                // The prefix is stripped so the rest parses as the JSON the game received.
                return new JSONObject(m.substring("SDKMgr.OnSDKMessage: ".length()));
            }
        }
        throw new AssertionError("no sdk_logined in " + unityMessages());
    }

    private static int picture(ImageView image) {
        // Returns the resource the icon's drawable was made from, so the on and off states can be
        // compared with lw_agree_yes and lw_agree_no.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private String loadedUrl(Dialog page) {
        return shadowOf((WebView) view(page, "lwsdk_webview")).getLastLoadedUrl();
    }
}
