/*
 * Exercises the register and find-password screens that the first login screen opens. It checks
 * that fields are validated on the device before anything is sent, and what each server answer
 * leads to. refused taps a button with bad input and checks three things: the tip shows both as a
 * toast and in the screen's message area, no request reaches the given server path, and no login
 * result arrives. openFromFirstLogin asks for the login view through the bridge, runs the looper
 * so the view appears, and then taps one of its buttons. The tap, type, view, text, str, sent and
 * register helpers come from SdkTestCase.
 */
package com.synonex.tmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.qm.proxy.framework.util.LWHttpApi;
import com.qm.sdk.activity.LWBaseDialog;
import com.qm.sdk.activity.LwFindPasswordActivity_v2;
import com.qm.sdk.activity.LwLoginActivity_v2;
import com.qm.sdk.activity.LwRegisterActivity_v2;
import com.zalnetia.sdk.SDKApi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class RegisterAndFindPasswordTest extends SdkTestCase {

    @Test
    public void registerScreenChecksItsFieldsThenRegistersAndLogsIn() throws Exception {
        startGame();
        Dialog screen = openFromFirstLogin("lw_first_login_regbtn");
        assertTrue(screen instanceof LwRegisterActivity_v2);
        // Empty fields are checked first: an empty account gives the account prompt and an empty
        // password gives the password prompt.
        refused(screen, "lw_btn_register", "", "secret01", "lw_inputaccout", "/user/register");
        refused(screen, "lw_btn_register", "player01", "", "lw_inputpw", "/user/register");
        // Account length bounds: five characters and nineteen characters are refused, while the
        // eighteen-character account below is accepted.
        refused(screen, "lw_btn_register", "play1", "secret01", "lw_accferror", "/user/register");
        refused(screen, "lw_btn_register", "player0123456789012", "secret01", "lw_accferror", "/user/register");
        // Password length bounds: five characters and seventeen characters are refused, while
        // sixteen characters are accepted below.
        refused(screen, "lw_btn_register", "player01", "secr1", "lw_pwferror", "/user/register");
        refused(screen, "lw_btn_register", "player01", "secret0123456789a", "lw_pwferror", "/user/register");

        // Uses the longest lengths the checks above allow, an eighteen-character account and a
        // sixteen-character password.
        fill(screen, "player012345678901", "secret0123456789");
        tap(screen, "lw_btn_register");
        JSONObject login = awaitResult(3);
        assertEquals("player012345678901", login.getString("account"));
        // A successful register also logs in, sending the game a login message that carries the
        // new uid.
        assertTrue(unityMessages().toString().contains("sdk_logined"));
        assertTrue(unityMessages().toString().contains("\"uid\":\"" + login.getString("uid") + "\""));
    }

    @Test
    public void registeringAnExistingAccountShowsTheServerTipAndDoesNotLogIn() throws Exception {
        startGame();
        register("player01", "secret01", "");
        Dialog screen = openFromFirstLogin("lw_first_login_regbtn");
        fill(screen, "player01", "secret02");
        tap(screen, "lw_btn_register");
        // 511 is the server code for this refusal; its text shows as a toast, no login result
        // comes, and the register screen stays open.
        final String tip = LWHttpApi.ErroCodeMsg(511);
        waitFor("the 511 tip", new Callable<Boolean>() {
            public Boolean call() {
                return tip.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(result(3));
        assertTrue(screen.isShowing());
    }

    @Test
    public void findPasswordChecksItsFieldsThenSucceedsOrTellsThatNoEmailIsBound() throws Exception {
        startGame();
        // player01 has an email bound and player02 has none, which decides which way each
        // find-password attempt below goes.
        register("player01", "secret01", "p1@example.com");
        register("player02", "secret01", "");
        Dialog screen = openFromFirstLogin("lw_tv_password_lock");
        assertTrue(screen instanceof LwFindPasswordActivity_v2);
        refused(screen, "lw_btn_find", "", "p1@example.com", "lw_inputaccout", "/user/forgetPassword");
        refused(screen, "lw_btn_find", "player01", "", "lw_inputeregmail", "/user/forgetPassword");
        // An email without an @ fails the format check before anything is sent.
        refused(screen, "lw_btn_find", "player01", "p1example.com", "lw_emailformaterro", "/user/forgetPassword");

        fill(screen, "player01", "p1@example.com");
        tap(screen, "lw_btn_find");
        // On success the find screen closes and the saved-account screen opens.
        waitFor("the saved-account screen", new Callable<Boolean>() {
            public Boolean call() {
                return LWBaseDialog.getCurrentDialog() instanceof LwLoginActivity_v2;
            }
        });
        assertTrue(LWBaseDialog.getCurrentDialog().isShowing());
        assertFalse(screen.isShowing());

        // Going back and into find-password again gives a fresh screen for the second account.
        tap(LWBaseDialog.getCurrentDialog(), "lw_iv_back");
        screen = LWBaseDialog.getCurrentDialog();
        tap(screen, "lw_tv_password_lock");
        screen = LWBaseDialog.getCurrentDialog();
        assertTrue(screen instanceof LwFindPasswordActivity_v2 && screen.isShowing());
        fill(screen, "player02", "p2@example.com");
        tap(screen, "lw_btn_find");
        // For an account with no email bound, the server's answer shows a tips dialog; its OK
        // button closes both the dialog and the find screen.
        waitFor("the tips dialog", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str("lw_findpw_email_error_tips"), shadowOf(tips).getMessage().toString());
        tips.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tips.isShowing() || screen.isShowing());
    }

    /** Taps the button with these fields; the tip shows as toast and on the screen, nothing is sent. */
    private void refused(Dialog screen, String button, String account, String second, String tip, String path) {
        fill(screen, account, second);
        tap(screen, button);
        assertEquals(str(tip), ShadowToast.getTextOfLatestToast());
        assertEquals(str(tip), text(screen, "lw_tv_message"));
        assertEquals(View.VISIBLE, view(screen, "lw_rl_wrong_tips").getVisibility());
        // sent counts the requests the fake server received on path, so zero proves the check ran
        // on the device.
        assertEquals(0, sent(path));
        assertNull(result(3));
    }

    /** Fills the account and the second field (password or email) of the screen. */
    private void fill(Dialog screen, String account, String second) {
        type(screen, "lw_et_account", account);
        // Register screens have lw_et_password and find-password screens have lw_et_email; the
        // lookup falls back to the email field when the password field is missing.
        View other = view(screen, "lw_et_password");
        ((EditText) (other != null ? other : view(screen, "lw_et_email"))).setText(second);
    }

    private Dialog openFromFirstLogin(String button) {
        SDKApi.OnGameMessageReturn(activity, "{\"method\":\"showLoginView\"}");
        // Idling the main looper lets the posted show run, so getCurrentDialog returns the first
        // login screen.
        shadowOf(Looper.getMainLooper()).idle();
        tap(LWBaseDialog.getCurrentDialog(), button);
        // Returns whichever dialog the tap left current, so callers assert its type.
        return LWBaseDialog.getCurrentDialog();
    }
}
