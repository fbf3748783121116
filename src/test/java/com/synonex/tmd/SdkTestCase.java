/*
 * Base class for these tests. Before each test it sets back, by reflection, the static fields
 * listed in PROCESS_STATE, empties some static collections and starts SdkServer from the shipped
 * settings. After each test it stops whichever server is current. startGame builds the activity
 * under Robolectric, wraps the SDK's result callback so results can be awaited, and waits for
 * init. Requests are answered on other threads and delivered through the main looper, so all
 * waiting goes through waitFor, which idles the looper between checks. The other helpers tap and
 * read dialog views by resource id name, count sent requests from the log and change a setting in
 * place.
 */
package com.synonex.tmd;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.qm.proxy.framework.callback.LCWWResultCallback;
import com.qm.proxy.framework.util.AppUtil;
import com.qm.proxy.framework.util.LWHttpUtil;
import com.qm.proxy.openapi.WDSdk;
import com.qm.sdk.activity.LWBaseDialog;
import com.qm.util.base.PlatformConfig;
import com.qm.util.base.ResourcesUtil;
import com.unity3d.player.UnityPlayer;
import com.zalnetia.sdk.SDKApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import sdkserver.SdkServer;

/**
 * Runs the game as one fresh process would: a new SDK server stand-in on this machine, the SDK's
 * singletons back to their first state, then the game activity started in its host.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    /**
     * Tests may stop this server and start another; stopServer stops whichever one is held here at
     * the end.
     */
    protected SdkServer server;
    /**
     * Set by startGame, or by a test that builds the activity itself.
     */
    protected UnityPlayerNativeActivity activity;
    /** Each result the game got after it started, as {code, data}. */
    protected final List<Object[]> results = new ArrayList<Object[]>();

    /** The static state of one process: singletons and flags, set back before each test. */
    private static final String[][] PROCESS_STATE = {
            {"com.qm.proxy.openapi.WDSdk", "instance"},
            {"com.qm.game.lw.LCWWSDK", "instance"},
            {"com.qm.sdk.LCWWPlatform", "sPlatform"},
            {"com.qm.sdk.LCWWConfigManager", "sSDKInit", "sCallBack"},
            {"com.qm.proxy.framework.LcwwProxyConfig", "instance", "logoutMode", "loginState", "bindMode",
                    "activieListener", "loginListener", "thirdLoginListener", "registerLitener", "lwAccountListener",
                    "forgetAccountListener", "orderListener", "checkOrderListener", "goodsIdGetSkuDetailListener"},
            {"com.qm.util.base.PlatformConfig", "instance"},
            {"com.qm.proxy.framework.plugin.LwPay", "instance"},
            {"com.qm.proxy.framework.plugin.LwUrl", "instance"},
            {"com.qm.proxy.framework.plugin.LwStatistics", "instance"},
            {"com.qm.proxy.framework.global.GoogleOpenApi", "instance"},
            {"com.qm.proxy.framework.global.FBOpenApi", "instance"},
            {"com.qm.sdk.activity.BasicLoginLogic", "mAllUsers", "mCallBack", "facebookLogging"},
            {"com.qm.sdk.activity.LWBaseDialog", "currentDialog"},
            {"com.qm.sdk.activity.LWBaseDialogAct", "mDialog"},
            {"com.qm.sdk.activity.LwFirstLoginActivity_v2", "instance"},
            {"com.qm.sdk.activity.LwLoginActivity_v2", "instance", "mCallBack"},
            {"com.qm.sdk.activity.LwRegisterActivity_v2", "instance"},
            {"com.qm.sdk.activity.LwFindPasswordActivity_v2", "instance"},
            {"com.qm.sdk.activity.LwAccountInfoActivity_v2", "instance"},
            {"com.qm.sdk.activity.LwContentActivity_v2", "instance"},
            {"com.qm.proxy.framework.recharge.wap.CustomerServiceActivity", "instance"},
            {"com.qm.proxy.framework.util.ProgressBarUtil", "dialog"},
            {"com.qm.proxy.framework.util.AppUtil", "hostIndex"},
            {"com.qm.sdk.util.FastClickUtils", "lastClickTime"},
            {"com.qm.sdk.helper.LwGooglePlusHelper", "mActivity", "mGoogleApiClient", "isSignOut"},
            {"com.qm.sdk.service.LcwwMessageService", "instance", "mCtx"},
            {"com.zalnetia.sdk.SDKApi", "sdkapi"},
            {"com.synonex.sdk.SDKApi", "sdkApi"},
            {"com.synonex.tmd.UnityPlayerNativeActivity", "sVisible"},
            {"org.xutils.x$Ext", "app"},
    };

    @Before
    public void startProcess() throws Exception {
        // Storage is reported as mounted, so the SD-card cache is written and read during the
        // test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each PROCESS_STATE row is a class name followed by its static fields; a nested class is
        // written with $, as Class.forName expects.
        for (String[] state : PROCESS_STATE) {
            Class<?> c = Class.forName(state[0]);
            for (int i = 1; i < state.length; i++) {
                // getDeclaredField only finds fields declared on that exact class, so a wrong name
                // or class makes every test fail here before it starts.
                Field f = c.getDeclaredField(state[i]);
                f.setAccessible(true);
                Class<?> t = f.getType();
                // Reference fields go to null, boolean to false, int to 0 and long to -1. Any
                // other primitive type would reach f.set as null and throw, so the table may only
                // list fields of these types.
                Object first = null;
                if (t == boolean.class) {
                    first = false;
                } else if (t == int.class) {
                    first = 0;
                } else if (t == long.class) {
                    first = -1L;
                }
                // The target is null because every listed field is static.
                f.set(null, first);
            }
        }
        // These String fields are set to empty rather than left null by the loop.
        setStatic("com.qm.proxy.framework.LcwwProxyConfig", "quhuAccount", "");
        setStatic("com.qm.proxy.framework.LcwwProxyConfig", "quhuPassword", "");
        setStatic("com.qm.sdk.helper.LwGooglePlusHelper", "mClientId", "");
        LWBaseDialog.ObjManager = null;
        // AppUtil's static collections and maps are emptied in place, keeping the same objects;
        // its other statics are left as they are.
        clearStatics("com.qm.proxy.framework.util.AppUtil");
        // BillingClient's static collections are emptied, and its approveNext flag goes back to
        // false.
        clearStatics(BillingClient.class.getName());
        setStatic(BillingClient.class.getName(), "approveNext", false);
        // Clearing the messages means unityMessages shows only those sent during this test.
        UnityPlayer.messages.clear();
        // The server starts before any activity, so init can reach it as soon as the game starts.
        server = SdkServer.start(settings());
    }

    @After
    public void stopServer() {
        // server stays null if the start in startProcess threw.
        if (server != null) {
            server.stop();
        }
    }

    /** The settings file that ships in the app's assets. */
    protected static Properties settings() throws Exception {
        // The path is relative to the working directory, so the tests must run from the module
        // root.
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream("src/main/assets/lwsdk_config.properties")) {
            p.load(in);
        }
        return p;
    }

    /** Starts the game activity and waits until the SDK has told the game that init succeeded. */
    protected UnityPlayerNativeActivity startGame() throws Exception {
        // setup runs the activity through create, start and resume before returning it.
        activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        // LWBaseDialog reads the activity once per process; this process's class may be older.
        LWBaseDialog.mCtx = activity;
        // Results given before this call are not recorded, so init success is awaited through
        // isSDKInit instead.
        recordResults();
        waitFor("SDK init", new Callable<Boolean>() {
            public Boolean call() {
                return com.qm.sdk.LCWWConfigManager.isSDKInit();
            }
        });
        return activity;
    }

    /** Records every result the SDK gives the game from now on, then hands it on to the game. */
    protected void recordResults() {
        // The current callback is captured once. Calling recordResults twice wraps the first
        // wrapper, and each result is then recorded twice.
        final LCWWResultCallback game = WDSdk.getInstance().getResultCallback();
        WDSdk.getInstance().setResultCallback(new LCWWResultCallback() {
            public void onResult(int code, JSONObject data) {
                // The result is recorded before the game's handler runs, so a handler that throws
                // still leaves it recorded.
                results.add(new Object[]{code, data});
                game.onResult(code, data);
            }
        });
    }

    /** The data of the first result with this code, waiting for it. */
    protected JSONObject awaitResult(final int code) throws Exception {
        waitFor("result " + code, new Callable<Boolean>() {
            public Boolean call() {
                return result(code) != null;
            }
        });
        JSONObject data = (JSONObject) result(code)[1];
        // A result with null data gives an empty JSONObject, so callers can read keys without a
        // null check.
        return data == null ? new JSONObject() : data;
    }

    protected Object[] result(int code) {
        // Walks a copy of results, so a result added by the callback meanwhile does not disturb
        // the loop. The first match in arrival order wins.
        for (Object[] r : new ArrayList<Object[]>(results)) {
            // The stored code is unboxed, so an entry without an Integer code would throw here.
            if ((Integer) r[0] == code) {
                return r;
            }
        }
        return null;
    }

    /** The game asks for the login screen through the bridge; the screen that opened. */
    protected Dialog showLoginView() {
        // The bridge message is JSON naming the method. Idling runs the posted work, so the dialog
        // is open before it is read.
        com.zalnetia.sdk.SDKApi.OnGameMessageReturn(activity, "{\"method\":\"showLoginView\"}");
        shadowOf(Looper.getMainLooper()).idle();
        return LWBaseDialog.getCurrentDialog();
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Each wait is limited to 20 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling before the first check lets work posted before the call run before the
            // condition is tested.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which ends the loop.
                fail("timed out waiting for " + what);
            }
            // The short sleep gives the request threads time to run between checks.
            Thread.sleep(5);
        }
    }

    /** Taps a view of a dialog by its id name, as a player would (past the fast-click window). */
    protected void tap(Dialog dialog, String idName) {
        // Moving the looper's clock forward one second before every tap means two taps in a row
        // within one test are both taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View v = dialog.findViewById(ResourcesUtil.getViewID(activity, idName));
        // A missing id gives a named failure instead of a NullPointerException at performClick.
        if (v == null) {
            fail(idName + " is not on " + dialog.getClass().getSimpleName());
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A view of a dialog by its id name. */
    protected View view(Dialog dialog, String id) {
        // Returns null when the dialog has no view with that id.
        return dialog.findViewById(ResourcesUtil.getViewID(activity, id));
    }

    /** Types this text into an edit field of a dialog, replacing what was there. */
    protected void type(Dialog dialog, String id, String text) {
        ((EditText) view(dialog, id)).setText(text);
    }

    /** The text a text view of a dialog shows. */
    protected String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    /** A string of the app's resources by its name. */
    protected String str(String name) {
        // Looks the string up by resource name through ResourcesUtil, using the current activity.
        return ResourcesUtil.getStringFormResouse(activity, name);
    }

    /** How many requests to this server path the SDK has sent. */
    protected static int sent(String path) {
        // Counts LWSDK log lines that start with "LWHttpApi= " and contain the path. Because it
        // uses contains, a path that is part of a longer one is counted for both.
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LWSDK")) {
            if (item.msg.startsWith("LWHttpApi= ") && item.msg.contains(path)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Registers an account on the server as an earlier run of the game did, waiting until it is the
     * saved user; returns its uid.
     */
    protected String register(final String account, String password, String email) throws Exception {
        // Waits for the saved user rather than a listener answer, so it works when no listener is
        // set.
        LWHttpUtil.Register(activity, account, password, email);
        waitFor("register " + account, new Callable<Boolean>() {
            public Boolean call() {
                // getUserData is null until the first save, hence the null check before reading
                // the passport.
                return AppUtil.getUserData() != null && account.equals(AppUtil.getUserData().getPassport());
            }
        });
        return AppUtil.getUserData().getUid();
    }

    /** Registers a new account through the first-login and register screens; the login result (3). */
    protected JSONObject registerOnScreens(String account, String password) throws Exception {
        // Sends the bridge message without idling; tap idles the looper before it looks for the
        // button.
        SDKApi.OnGameMessageReturn(activity, "{\"method\":\"showLoginView\"}");
        tap(LWBaseDialog.getCurrentDialog(), "lw_first_login_regbtn");
        // After the tap, the register screen is the current dialog.
        LWBaseDialog screen = (LWBaseDialog) LWBaseDialog.getCurrentDialog();
        type(screen, "lw_et_account", account);
        type(screen, "lw_et_password", password);
        tap(screen, "lw_btn_register");
        // Returns the first result with code 3, so an earlier login result in the same test would
        // be returned instead.
        return awaitResult(3);
    }

    /** Changes one setting the SDK has read, for this test's process only. */
    protected static void setting(String key, String value) throws Exception {
        // Reading a key first makes PlatformConfig load its properties before the loaded set is
        // changed in place. The base class nulls the PlatformConfig instance, so the change lasts
        // only for this test.
        PlatformConfig.getInstance().getData(key, "");
        Field data = PlatformConfig.class.getDeclaredField("data");
        data.setAccessible(true);
        ((Properties) data.get(PlatformConfig.getInstance())).setProperty(key, value);
    }

    /** The messages the SDK sent to the game through Unity, as "object.method: message". */
    protected static List<String> unityMessages() {
        List<String> out = new ArrayList<String>();
        // Copies the messages while holding the list's own lock.
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                // Each entry is {object, method, message}.
                out.add(m[0] + "." + m[1] + ": " + m[2]);
            }
        }
        return out;
    }

    protected static void setStatic(String className, String field, Object value) throws Exception {
        // Works only on static fields, because the target passed to set is null.
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Empties the static collections of a class. */
    private static void clearStatics(String className) throws Exception {
        // Only static fields are looked at, and any that are neither a Collection nor a Map are
        // left unchanged.
        for (Field f : Class.forName(className).getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                Object v = f.get(null);
                if (v instanceof Collection) {
                    ((Collection<?>) v).clear();
                } else if (v instanceof Map) {
                    ((Map<?, ?>) v).clear();
                }
            }
        }
    }

}
