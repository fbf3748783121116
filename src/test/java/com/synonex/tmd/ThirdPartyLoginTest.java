/*
 * Robolectric tests of the SDK's Facebook and Google login buttons. Each test starts the game,
 * opens the login view and taps a partner button. It then plays the partner's answer back through
 * receiveResult on the activity the tap started. Finally it checks the result code awaited, the
 * toast shown and the dialog left on screen. Facebook's answer is built with the Facebook SDK's
 * own token result, reached by reflection, while Google's is a GoogleSignInAccount made from JSON.
 * startLoginWith must come first in each test, since the answers are delivered to the activity it
 * takes.
 */
package com.synonex.tmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Base64;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.qm.proxy.framework.util.LWHttpApi;
import com.qm.sdk.activity.LWBaseDialog;
import com.qm.sdk.activity.LwAccountInfoActivity_v2;
import com.qm.sdk.activity.LwLoginActivity_v2;
import com.qm.sdk.helper.LwGooglePlusHelper;
import com.qm.sdk.view.ProgressDialog;
import com.qm.util.base.ResourcesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;

public class ThirdPartyLoginTest extends SdkTestCase {

    /** A new third-party player is shown the account-info screen with the account made for it. */
    private void assertAccountInfoShows(String account) {
        assertTrue(LWBaseDialog.getCurrentDialog() instanceof LwAccountInfoActivity_v2);
        TextView shown = (TextView) LWBaseDialog.getCurrentDialog().findViewById(ResourcesUtil.getViewID(activity, "tvusername"));
        // Only the end of the tvusername text is compared, so whatever is shown before the account
        // name is not checked.
        assertTrue(shown.getText().toString().endsWith(account));
    }

    /** Plays Facebook: the login the SDK started ends with a token for this Facebook user. */
    private void facebookAnswers(ShadowActivity.IntentForResult started, String fbUserId) throws Exception {
        // The request is read back from the intent the SDK started, so the token result built
        // below answers that very login request.
        Parcelable request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("fb-token-" + fbUserId, FacebookSdk.getApplicationId(), fbUserId,
                Arrays.asList("public_profile", "user_friends", "email"), null, null, null, null, null);
        // createTokenResult can't be reached from here, hence the lookup by class name and
        // setAccessible; invoke gets a null target, which works only because the method is static.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult",
                Class.forName("com.facebook.login.LoginClient$Request"), AccessToken.class);
        tokenResult.setAccessible(true);
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result",
                (Parcelable) tokenResult.invoke(null, request, token));
        // receiveResult finds this intent among the activities started for result and calls the
        // activity's onActivityResult with its request code and the data, as if Facebook's screen
        // had finished.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    /** Taps a third-party login button on the login screen; returns the activity it starts. */
    private ShadowActivity.IntentForResult startLoginWith(String button) throws Exception {
        startGame();
        showLoginView();
        tap(LWBaseDialog.getCurrentDialog(), button);
        // getNextStartedActivityForResult also removes the entry it returns, so a later call sees
        // only activities started after this tap.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void facebookLoginGoesThroughTheFacebookSdkToTheServerThenByTheCachedIds() throws Exception {
        ShadowActivity.IntentForResult started = startLoginWith("lw_ll_bottom_facebook");
        // The Facebook button hands off to the Facebook SDK's own login screen, not to a screen of
        // the SDK.
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        facebookAnswers(started, "fb-777");
        JSONObject login = awaitResult(3);
        assertAccountInfoShows(login.getString("account"));

        // The returning player continues on the saved-account screen: the cached ids go straight to the server.
        results.clear();
        LWBaseDialog.getCurrentDialog().dismiss();
        showLoginView();
        assertTrue(LWBaseDialog.getCurrentDialog() instanceof LwLoginActivity_v2);
        tap(LWBaseDialog.getCurrentDialog(), "lw_login_continuebtn");
        // Equal uids mean the continue button logged into the very account the Facebook login
        // made.
        assertEquals(login.getString("uid"), awaitResult(3).getString("uid"));
        // Null means nothing was started since startLoginWith took the Facebook screen, so
        // Facebook was not asked a second time.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void cancelledFacebookLoginShowsTheTipAndCanBeStartedAgain() throws Exception {
        ShadowActivity.IntentForResult started = startLoginWith("lw_ll_bottom_facebook");
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // Runs whatever the cancel posted to the main looper, so the toast exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ResourcesUtil.getStringFormResouse(activity, "lw_fbloginfail"), ShadowToast.getTextOfLatestToast());
        // A cancelled login must not record result 3.
        assertNull(result(3));

        // Facebook's screen starts again on a second tap, so the cancel left nothing that blocks a
        // retry.
        tap(LWBaseDialog.getCurrentDialog(), "lw_ll_bottom_facebook");
        assertEquals(FacebookActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }


    @Test
    public void googleSignInLeftWithoutAResultGivesResultFour() throws Exception {
        ShadowActivity.IntentForResult started = startLoginWith("lw_ll_bottom_google");
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        awaitResult(4);
        assertEquals(LWHttpApi.ErroCodeMsg(LWHttpApi.THHRIDLOGINFAIL), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void googleSignInWithoutAnAccountHidesTheProgressAndSaysSo() throws Exception {
        ShadowActivity.IntentForResult started = startLoginWith("lw_ll_bottom_google");
        Dialog progress = null;
        // The loop keeps the last ProgressDialog in the list; if none was shown, progress stays
        // null and the assert below fails with a NullPointerException.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            progress = shown instanceof ProgressDialog ? shown : progress;
        }
        assertTrue(progress.isShowing());
        // A success status with no googleSignInAccount extra: sign-in reports success but gives no
        // account.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        assertFalse(progress.isShowing());
        assertEquals(LWHttpApi.ErroCodeMsg(LWHttpApi.THHRIDLOGINFAIL), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void googleSignInResultLogsInOnTheServer() throws Exception {
        ShadowActivity.IntentForResult started = startLoginWith("lw_ll_bottom_google");
        // receiveResult answers with this same request code, which is RC_SIGN_IN.
        assertEquals(LwGooglePlusHelper.RC_SIGN_IN, started.requestCode);

        // The claims are URL-safe Base64 without padding or line breaks, the form of a JWT's
        // middle part; sub carries the Google id g-4242 and name carries the nickname.
        String claims = Base64.encodeToString("{\"sub\":\"g-4242\",\"name\":\"Ann\"}".getBytes("UTF-8"),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        // The id token has three dot-separated parts with the claims in the middle, so a reader of
        // its middle part takes g-4242 as the subject.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-4242\",\"tokenId\":\"e30." + claims
                + ".sig\",\"expirationTime\":\"4102444800\",\"obfuscatedIdentifier\":\"g\",\"grantedScopes\":[]}");
        Intent data = new Intent().putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        String passport = awaitResult(3).getString("account");
        // The name starts with gg, which is how the server names accounts it makes for a Google
        // login (Facebook ones start with fb).
        assertTrue(passport.startsWith("gg"));
        assertAccountInfoShows(passport);
    }
}
