/*
 * Covers the saved-account login screen a returning player sees. It tests continuing with the
 * newest account, picking another account from the drop-down, deleting saved accounts, and a saved
 * password that no longer works. returningPlayer registers accounts in order so the last one is
 * the newest, then clears the first-register flag so that showLoginView opens LwLoginActivity_v2.
 * dropDown taps the account switch and takes the list from the latest popup. rows and row build
 * each row through the adapter and find its views by resource name.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qm.proxy.framework.util.AppUtil;
import com.qm.proxy.framework.util.UserDateCacheUtil;
import com.qm.sdk.activity.BasicLoginLogic;
import com.qm.sdk.activity.LWBaseDialog;
import com.qm.sdk.activity.LwFindPasswordActivity_v2;
import com.qm.sdk.activity.LwFirstLoginActivity_v2;
import com.qm.sdk.activity.LwLoginActivity_v2;
import com.qm.util.base.ResourcesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SavedAccountScreenTest extends SdkTestCase {

    @Test
    public void continueLogsInWithTheNewestSavedAccount() throws Exception {
        // player02 was registered last, so it is the account shown and logged in.
        String uid = returningPlayer("player01", "player02");
        Dialog screen = showLoginView();
        assertTrue(screen instanceof LwLoginActivity_v2);
        assertEquals("player02", text(screen, "lw_tv_account"));
        tap(screen, "lw_login_continuebtn");
        assertEquals(uid, awaitResult(3).getString("uid"));
        assertTrue(unityMessages().toString().contains("sdk_logined"));
    }

    @Test
    public void dropDownListsTheSavedAccountsAndLogsInWithThePickedOne() throws Exception {
        returningPlayer("player01", "player02");
        Dialog screen = showLoginView();
        ListView list = dropDown(screen);
        // The list is ordered newest first.
        assertEquals("[player02, player01]", rows(list).toString());
        // Tapping the text of a row makes that account the one on the screen, and continuing then
        // logs it in.
        row(list, 1, "lw_login_dropdown_text").performClick();
        assertEquals("player01", text(screen, "lw_tv_account"));
        tap(screen, "lw_login_continuebtn");
        assertEquals("player01", awaitResult(3).getString("account"));
    }

    @Test
    public void deletingSavedAccountsRemovesThemAndTheLastGoesBackToFirstLogin() throws Exception {
        returningPlayer("player01", "player02");
        Dialog screen = showLoginView();
        ListView list = dropDown(screen);
        // Deleting row 0 removes player02 from storage as well, and player01 becomes the current
        // user.
        row(list, 0, "lw_login_dropdown_delete").performClick();
        assertEquals("[player01]", rows(list).toString());
        assertEquals(1, AppUtil.getAllUserData(activity).size());
        assertEquals("player01", AppUtil.getUserData().getPassport());
        row(list, 0, "lw_login_dropdown_delete").performClick();
        // Idling lets the posted screen switch run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppUtil.getAllUserData(activity).isEmpty());
        assertFalse(screen.isShowing());
        // With no saved account left, the screen closes and the first login screen takes over.
        assertTrue(LWBaseDialog.getCurrentDialog() instanceof LwFirstLoginActivity_v2);
        assertTrue(LWBaseDialog.getCurrentDialog().isShowing());
    }

    @Test
    public void wrongSavedPasswordOffersPasswordRecovery() throws Exception {
        String uid = returningPlayer("player01");
        // The password was changed elsewhere since this device saved it.
        UserDateCacheUtil.saveLoginUser(activity, uid, "player01", "oldpass01", "", false);
        // Continue sends the stale password; the refusal shows a dialog with the wrong-password
        // text instead of a login result, and its OK button opens find-password.
        tap(showLoginView(), "lw_login_continuebtn");
        waitFor("the recovery dialog", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog recovery = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str("lw_inputpwerr"), shadowOf(recovery).getMessage().toString());
        assertNull(result(3));
        recovery.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LWBaseDialog.getCurrentDialog() instanceof LwFindPasswordActivity_v2);
        assertTrue(LWBaseDialog.getCurrentDialog().isShowing());
    }

    /**
     * Starts the game on a device where these accounts logged in before (the last one last); returns
     * the last one's uid.
     */
    private String returningPlayer(String... accounts) throws Exception {
        startGame();
        for (String account : accounts) {
            register(account, "secret01", "");
        }
        // setFirstRegister(false) is what lets showLoginView open the saved-account screen that
        // every test here expects.
        BasicLoginLogic.setFirstRegister(false);
        return AppUtil.getUserData().getUid();
    }

    /** Taps the account switch and returns the list of the drop-down that opened. */
    private ListView dropDown(Dialog screen) {
        tap(screen, "lw_rl_account_switch");
        // Uses the latest popup the application shadow saw, which must be the one this tap opened.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView();
    }

    private List<String> rows(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) row(list, i, "lw_login_dropdown_text")).getText().toString());
        }
        return names;
    }

    private View row(ListView list, int position, String id) {
        ListAdapter adapter = list.getAdapter();
        // A null convertView makes the adapter build a new row on every call, and the view is then
        // found by resource name through ResourcesUtil.
        return adapter.getView(position, null, list).findViewById(ResourcesUtil.getViewID(activity, id));
    }
}
