/*
 * Covers how error codes become player-facing text, how each SDK server request is signed, and the
 * permission helpers. The signing test starts a loopback HttpServer to capture the raw form body
 * that LWHttpApi posts. It decodes that body and recomputes the sign with its own md5. It then
 * sends to the fake SDK server to see a wrong key refused and the configured key accepted. send
 * collects LWHttpApi's callback answers in a list and returns the first one once waitFor sees it.
 */
package com.synonex.tmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.qm.proxy.framework.LcwwProxyConfig;
import com.qm.proxy.framework.permission.PermissionUtils;
import com.qm.proxy.framework.permission.PermissionsTool;
import com.qm.proxy.framework.util.AppUtil;
import com.qm.proxy.framework.util.LWHttpApi;
import com.qm.proxy.framework.utils.http.IHttpRequestJsonCallBack;
import com.qm.sdk.LCWWResultCode;
import com.qm.util.base.ResourcesUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Job 23: the result-code messages, the sign of each SDK server request and the permission checks.
 */
public class ResultCodesAndSigningTest extends SdkTestCase {

    @Test
    public void negatedServerCodesGiveTheirMessageOtherCodesKeepTheMsg() {
        // Negative codes with a known message return that message, while positive codes, unknown
        // negatives such as -30009, and FAILURE all keep the caller's msg.
        assertEquals("用户不存在", LCWWResultCode.getMsgByResultCode(-10007, "from server"));
        assertEquals("订单未完成", LCWWResultCode.getMsgByResultCode(-30012, "from server"));
        assertEquals("from server", LCWWResultCode.getMsgByResultCode(10007, "from server"));
        assertEquals("from server", LCWWResultCode.getMsgByResultCode(-30009, "from server"));
        assertEquals("from server", LCWWResultCode.getMsgByResultCode(LCWWResultCode.FAILURE, "from server"));
    }

    @Test
    public void knownCodesGiveTheirTextUnknownOnesTheUnknownErrorWithTheCode() throws Exception {
        startGame();
        assertEquals(activity.getString(R.string.lw_pwerror), LWHttpApi.ErroCodeMsg(LWHttpApi.ACCOUNTORPWERROR));
        assertEquals(activity.getString(R.string.lw_errornet), LWHttpApi.ErroCodeMsg(LWHttpApi.ERRORNET));
        // An unknown code gets the unknown-error text with a colon and the code appended, so 513
        // yields that text followed by :513.
        assertEquals(activity.getString(R.string.lw_unknownerror) + ":513", LWHttpApi.ErroCodeMsg(513));
    }

    @Test
    public void styleableIndexesAreFoundByName() {
        // The index looked up by name must equal the generated R value.
        assertEquals(R.styleable.LoadingImageView_circleCrop,
                ResourcesUtil.getStyleable(RuntimeEnvironment.getApplication(), "LoadingImageView_circleCrop"));
    }

    /** Sends the params through LWHttpApi as the SDK's requests go, and waits for the answer. */
    private JSONObject send(String url, Map<String, String> params) throws Exception {
        final List<JSONObject> answers = new ArrayList<JSONObject>();
        new LWHttpApi().send(LWHttpApi.ProxySdkHttpMethod.POST, url, params, new IHttpRequestJsonCallBack() {
            public void callBack(JSONObject json) {
                answers.add(json);
            }
        });
        waitFor("answer from " + url, new Callable<Boolean>() {
            public Boolean call() {
                return !answers.isEmpty();
            }
        });
        return answers.get(0);
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            // Masking with 0xff stops negative bytes from sign-extending, and %02x pads each byte
            // to two lowercase hex digits, so the result is always 32 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    @Test
    public void theSignIsTheMd5OfTheSortedPairsAndTheKeyAndABadSignIsRefused() throws Exception {
        startGame();
        final List<String> forms = Collections.synchronizedList(new ArrayList<String>());
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer receiver = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        receiver.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // Records the raw urlencoded body and answers with code 1 so that send gets its
                // answer.
                forms.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                byte[] out = "{\"code\":1}".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, out.length);
                exchange.getResponseBody().write(out);
                exchange.close();
            }
        });
        receiver.start();
        Map<String, String> params = new HashMap<String, String>();
        // zone holds a space, &, = and +, which shows that the value travels encoded yet is signed
        // raw; Alpha sorts before game_id because uppercase letters come before lowercase.
        params.put("zone", "a b&c=d+e");
        params.put("Alpha", "1");
        params.put("game_id", "5002");
        params.put("sign_key", "key-123");
        try {
            send("http://127.0.0.1:" + receiver.getAddress().getPort() + "/any", params);
        } finally {
            // Stopping in finally frees the port even when the send fails.
            receiver.stop(0);
        }
        Map<String, String> received = new HashMap<String, String>();
        // Splitting on & and = is valid because the encoded values carry theirs escaped, and
        // URLDecoder turns + back into a space.
        for (String pair : forms.get(0).split("&")) {
            String[] kv = pair.split("=", 2);
            received.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        // sign_key feeds the sign but is never sent.
        assertFalse(received.containsKey("sign_key"));
        assertEquals("a b&c=d+e", received.get("zone"));
        // The sign is the lowercase hex MD5 of the key-sorted raw pairs joined by &, followed
        // directly by the key with no separator.
        assertEquals(md5("Alpha=1&game_id=5002&zone=a b&c=d+e" + "key-123"), received.get("sign"));

        params.put("game_id", LcwwProxyConfig.getGameId());
        // With the real game id but the test key the server answers SIGNFAIL, and the configured
        // secret makes the same request succeed, so the server checks the sign.
        assertEquals(LWHttpApi.SIGNFAIL, send(AppUtil.getHost() + "/sdk/init", params).getInt("code"));
        params.put("sign_key", LcwwProxyConfig.getSecretKey());
        assertEquals(LWHttpApi.SUCCESS, send(AppUtil.getHost() + "/sdk/init", params).getInt("code"));
    }

    @Test
    public void permissionChecksTellAGrantedFromADeniedPermission() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // hasPermissions is true only when every listed permission is granted, and getDeniedList
        // returns just the denied ones.
        assertTrue(PermissionUtils.hasPermissions(app, Manifest.permission.CAMERA));
        assertFalse(PermissionUtils.hasPermissions(app, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO));
        assertEquals(Collections.singletonList(Manifest.permission.RECORD_AUDIO),
                PermissionsTool.getDeniedList(app, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO));
    }
}
