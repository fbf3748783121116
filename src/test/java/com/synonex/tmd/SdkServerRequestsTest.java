/*
 * Calls LWHttpUtil's server requests directly, without opening any screen, against the SdkServer
 * started by the base class. Each test checks what the listeners on LcwwProxyConfig receive and
 * what AppUtil and UserDateCacheUtil have saved afterwards. startAndListen puts one Listener into
 * every listener slot, so all answers land in the single list got, in arrival order. answer(n,
 * code) waits for the n-th entry and checks its code. Since answers are numbered across the whole
 * test, each request must be awaited in the order it was made.
 */
package com.synonex.tmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qm.proxy.framework.LcwwProxyConfig;
import com.qm.proxy.framework.bean.WDPayParam;
import com.qm.proxy.framework.bean.WDRoleParam;
import com.qm.proxy.framework.listener.LWListener;
import com.qm.proxy.framework.util.AppUtil;
import com.qm.proxy.framework.util.LWHttpApi;
import com.qm.proxy.framework.util.LWHttpUtil;
import com.qm.proxy.framework.util.SharedPreferencesHelper;
import com.qm.proxy.framework.util.UserData;
import com.qm.proxy.framework.util.UserDateCacheUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import sdkserver.SdkServer;

/**
 * The SDK server requests of LWHttpUtil, sent as the dialogs send them and answered by the server
 * stand-in: the listener set on LcwwProxyConfig gets the code, and the saved accounts follow.
 */
public class SdkServerRequestsTest extends SdkTestCase {
    /** What the listeners got, in order, as {code, data, target}. */
    private final List<Object[]> got = new ArrayList<Object[]>();

    /** Stands in for the dialogs' listeners: records each answer. */
    private class Listener implements LWListener.onLoginListener, LWListener.onRegisterListener,
            LWListener.onThirdLoginListener, LWListener.onLwAccountListener, LWListener.onForgetAccountListener,
            LWListener.onOrderListener, LWListener.onCheckOrderListener, LWListener.onGooglePayListener {
        /**
         * Login, register and third-party login answers arrive here with a UserData, which is null
         * on failure as the wrong-password and network tests show.
         */
        public void onFinished(int code, UserData user) {
            got.add(new Object[]{code, user, null});
        }

        /**
         * Guest account, forgotten-password, order and purchase-verify answers carry JSON, and the
         * target slot stays null.
         */
        public void onFinished(int code, JSONObject data) {
            got.add(new Object[]{code, data, null});
        }

        /**
         * The check-order answer also carries the target string given to checkOrderIdStatus, kept
         * in slot 2.
         */
        public void onFinished(int code, String target, JSONObject data) {
            got.add(new Object[]{code, data, target});
        }
    }

    /**
     * One instance serves every listener type, which is why all answers share the one ordered
     * list.
     */
    private final Listener listener = new Listener();

    /**
     * The base class sets these listener fields back to null before each test, so they are set
     * after startGame. The purchase-verify listener is not set here because googlePayVerify takes
     * it as an argument.
     */
    private void startAndListen() throws Exception {
        startGame();
        LcwwProxyConfig.setLoginListener(listener);
        LcwwProxyConfig.setRegisterLitener(listener);
        LcwwProxyConfig.setThirdLoginListener(listener);
        LcwwProxyConfig.setLwAccountListener(listener);
        LcwwProxyConfig.setForgetAccountListener(listener);
        LcwwProxyConfig.setOrderListener(listener);
        LcwwProxyConfig.setCheckOrderListener(listener);
    }

    /** The n-th answer (from 1), checked to carry the code. */
    private Object[] answer(final int n, int code) throws Exception {
        // waitFor idles the main looper, where answers are delivered, until n answers exist. n
        // counts from 1, so answer 3 is got.get(2).
        waitFor("answer " + n, new Callable<Boolean>() {
            public Boolean call() {
                return got.size() >= n;
            }
        });
        // The expected int is boxed to Integer and compared with equals against the stored
        // Integer.
        assertEquals("code of answer " + n, code, got.get(n - 1)[0]);
        return got.get(n - 1);
    }

    /**
     * Expects code 1, which these tests treat as success, and returns the new account's UserData.
     */
    private UserData register(int n, String account, String password, String email) throws Exception {
        LWHttpUtil.Register(activity, account, password, email);
        return (UserData) answer(n, 1)[1];
    }

    @Test
    public void registerAndLogInKeepTheAccountAndAWrongPasswordIs503() throws Exception {
        startAndListen();
        // A successful register also becomes the config's current user.
        UserData first = register(1, "player01", "secret01", "p1@example.com");
        assertEquals(first.getUid(), LcwwProxyConfig.getInstance().getUserData().getUid());
        register(2, "player02", "secret02", "");
        // The second registration replaces the first as saved current user and last login name.
        assertEquals("player02", AppUtil.getUserData().getPassport());
        assertEquals("player02", UserDateCacheUtil.getLastLoginUser(activity));

        // A wrong password gives ACCOUNTORPWERROR with no user, and the saved current user stays
        // player02.
        LWHttpUtil.login(activity, "player01", "wrong-pw", false);
        assertNull(answer(3, LWHttpApi.ACCOUNTORPWERROR)[1]);
        assertEquals("player02", AppUtil.getUserData().getPassport());

        LWHttpUtil.login(activity, "player01", "secret01", false);
        // Login returns the uid that registration gave, and replaces the current user, the last
        // login name and the cached password.
        assertEquals(first.getUid(), ((UserData) answer(4, 1)[1]).getUid());
        assertEquals("player01", AppUtil.getUserData().getPassport());
        assertEquals("secret01", AppUtil.getUserData().getPassword());
        assertEquals("player01", UserDateCacheUtil.getLastLoginUser(activity));
        assertEquals("secret01", UserDateCacheUtil.getPasswordByUsername(activity, "player01"));
    }

    @Test
    public void twoGuestAccountsDifferAndPassTheRegisterChecks() throws Exception {
        startAndListen();
        // Each call asks for a new guest account; the answer's data object holds user and pass.
        LWHttpUtil.getOfficialAccount(activity);
        JSONObject a = ((JSONObject) answer(1, 1)[1]).getJSONObject("data");
        LWHttpUtil.getOfficialAccount(activity);
        JSONObject b = ((JSONObject) answer(2, 1)[1]).getJSONObject("data");
        // Two calls in a row give distinct names.
        assertNotEquals(a.getString("user"), b.getString("user"));
        for (JSONObject guest : new JSONObject[]{a, b}) {
            int user = guest.getString("user").length(), pass = guest.getString("pass").length();
            // The name must be 6 to 18 characters and the password 6 to 16; the message shows the
            // whole guest object when either is out of range.
            assertTrue(guest.toString(), user >= 6 && user <= 18 && pass >= 6 && pass <= 16);
        }
    }

    @Test
    public void facebookLoginCreatesTheAccountOnceThenReturnsItWithoutPassword() throws Exception {
        startAndListen();
        // login_type 2 with a partner uid and token; the other keys are present but empty.
        TreeMap<String, Object> fb = new TreeMap<String, Object>();
        fb.put("login_type", "2");
        fb.put("partner_uid", "1029384756");
        fb.put("partner_name", "");
        fb.put("business_uid", "");
        fb.put("partner_token", "fb-access-token");
        fb.put("fb_private", "");
        LWHttpUtil.ThirdLogin(activity, fb);
        // The first call creates an account with a generated passport and password, and saves it
        // as current and last login user.
        UserData created = (UserData) answer(1, 1)[1];
        assertFalse(created.getPassport().isEmpty());
        assertFalse(created.getPassword().isEmpty());
        assertEquals(created.getPassport(), AppUtil.getUserData().getPassport());
        assertEquals(created.getPassport(), UserDateCacheUtil.getLastLoginUser(activity));
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance();
        // The partner uid and the account uid are kept in the data preferences under
        // fb_partner_uid and fb_uid.
        assertEquals("1029384756", prefs.getCommonPreferences(activity, 0, "data", "fb_partner_uid", ""));
        assertEquals(created.getUid(), prefs.getCommonPreferences(activity, 0, "data", "fb_uid", ""));
        // The login type is kept as the string "2", not a number.
        assertEquals("2", UserDateCacheUtil.getLoginType(activity));

        // The same map again, now for an account that exists.
        LWHttpUtil.ThirdLogin(activity, fb);
        UserData returning = (UserData) answer(2, 1)[1];
        assertEquals(created.getUid(), returning.getUid());
        // A returning login keeps the uid but has an empty password, and still becomes the
        // config's user.
        assertEquals("", returning.getPassword());
        assertEquals(created.getUid(), LcwwProxyConfig.getInstance().getUserData().getUid());
    }

    @Test
    public void forgotPasswordMatchesTheEmailOr513WithoutOne() throws Exception {
        startAndListen();
        // One account with an email, one without, as answers 1 and 2.
        register(1, "player03", "secret03", "p3@example.com");
        register(2, "player04", "secret04", "");
        // A matching account and email is answered with code 1.
        LWHttpUtil.ForgetPassword(activity, "player03", "p3@example.com");
        answer(3, 1);
        LWHttpUtil.ForgetPassword(activity, "player04", "p4@example.com");
        // An account registered without an email gives ACCOUNTNOBIND whatever email is sent.
        answer(4, LWHttpApi.ACCOUNTNOBIND);
    }

    @Test
    public void anOrderIsCreatedAndItsStatusReachesTheCheckOrderListener() throws Exception {
        startAndListen();
        // The order needs a registered uid. Registration is answer 1, so the order is answer 2.
        String uid = register(1, "player05", "secret05", "").getUid();
        WDPayParam pay = new WDPayParam();
        pay.setProductId("gem_100");
        pay.setPrice("0.99");
        WDRoleParam role = new WDRoleParam();
        role.setRoleId("r1");
        role.setServerId("s1");
        LWHttpUtil.getOrder(activity, uid, role, pay);
        // The order answer echoes the product id and gives the orderid used in every later step.
        JSONObject order = (JSONObject) answer(2, 1)[1];
        String orderId = order.getString("orderid");
        assertEquals("gem_100", order.getString("product_id"));

        // The status reaches the check-order listener with cp-bill-1 as its target. Its data array
        // holds this order, with status 0 before payment.
        LWHttpUtil.checkOrderIdStatus(activity, "cp-bill-1", orderId);
        Object[] status = answer(3, 1);
        assertEquals("cp-bill-1", status[2]);
        JSONObject unpaid = ((JSONObject) status[1]).getJSONArray("data").getJSONObject(0);
        assertEquals(orderId, unpaid.getString("orderid"));
        assertEquals(0, unpaid.getInt("status"));

        // developerPayload is itself a JSON string carrying uid and orderid, which ties the
        // purchase to the order created above.
        String purchase = new JSONObject().put("orderId", "GPA.0001").put("productId", "gem_100")
                .put("purchaseToken", "token-1").put("developerPayload",
                        new JSONObject().put("uid", uid).put("orderid", orderId).toString()).toString();
        // The listener passed here receives the verify answer as answer 4.
        LWHttpUtil.googlePayVerify(activity, purchase, "sig", listener);
        answer(4, 1);
        LWHttpUtil.checkOrderIdStatus(activity, "cp-bill-1", orderId);
        // After verification the same order reads status 1.
        assertEquals(1, ((JSONObject) answer(5, 1)[1]).getJSONArray("data").getJSONObject(0).getInt("status"));
    }

    @Test
    public void aNetworkErrorReachesTheListenerAsErrornetAndTheNextHostIsUsed() throws Exception {
        startAndListen();
        // This test needs at least two hosts in LW_HOSTS, since it expects a switch to the second.
        String[] hosts = settings().getProperty("LW_HOSTS").split("\\|");
        assertEquals(hosts[0], AppUtil.getHost());
        // With the server stopped, the login fails at the network level.
        server.stop();
        LWHttpUtil.login(activity, "player06", "secret06", false);
        // A network failure gives ERRORNET with no user, shows a toast with that code's message,
        // and moves AppUtil to the next host.
        assertNull(answer(1, LWHttpApi.ERRORNET)[1]);
        assertEquals(LWHttpApi.ErroCodeMsg(LWHttpApi.ERRORNET), ShadowToast.getTextOfLatestToast());
        assertEquals(hosts[1], AppUtil.getHost());

        // A new server is started from the same settings. The next request, sent to the second
        // host, succeeds as answer 2.
        server = SdkServer.start(settings());
        register(2, "player06", "secret06", "");
    }
}
