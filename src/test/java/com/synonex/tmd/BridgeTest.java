/*
 * Pins the synchronous answers that both bridge entry points give the game, before and after the
 * SDK is started.
 */
package com.synonex.tmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qm.sdk.activity.LWBaseDialog;
import com.qm.sdk.activity.LwFirstLoginActivity_v2;
import com.zalnetia.sdk.SDKApi;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BridgeTest extends SdkTestCase {

    private String ask(String method) {
        return SDKApi.OnGameMessageReturn(activity, "{\"method\":\"" + method + "\"}");
    }

    @Test
    public void bridgeQueriesAnswerAsTheGameExpects() throws Exception {
        // Before startGame, both bridges answer getPid with an empty string, even when called with
        // the application context.
        assertEquals("", SDKApi.OnGameMessageReturn(RuntimeEnvironment.getApplication(), "{\"method\":\"getPid\"}"));
        assertEquals("", com.synonex.sdk.SDKApi.OnGameMessageReturn(RuntimeEnvironment.getApplication(), "{\"method\":\"getPid\"}"));

        startGame();
        // After start, queries answer from the SDK's state and settings. openAIHelp alone returns
        // null, and both unknown methods and text that is not JSON give an empty string.
        assertEquals("vivo", ask("getSDK"));
        assertEquals("5002", ask("getPid"));
        assertEquals("1", ask("getPathid"));
        assertEquals("", ask("getHost"));
        assertEquals("NO", ask("hasLoginView"));
        assertEquals("YES", ask("isLogin"));
        assertEquals("", ask("isPublic"));
        assertNull(ask("openAIHelp"));
        assertEquals("", ask("sdkInit"));
        assertEquals("", ask("noSuchMethod"));
        assertEquals("", SDKApi.OnGameMessageReturn(activity, "not json"));
    }

    @Test
    public void olderBridgeAnswersOpensLoginAndLogsOut() throws Exception {
        startGame();
        assertEquals("5002", com.synonex.sdk.SDKApi.OnGameMessageReturn(activity, "{\"method\":\"getPid\"}"));
        assertEquals("NO", com.synonex.sdk.SDKApi.OnGameMessageReturn(activity, "{\"method\":\"hasLoginView\"}"));

        // The older bridge replies "Use SDK" to showLoginView while opening the first-login dialog
        // itself.
        assertEquals("Use SDK", com.synonex.sdk.SDKApi.OnGameMessageReturn(activity, "{\"method\":\"showLoginView\"}"));
        assertTrue(LWBaseDialog.getCurrentDialog() instanceof LwFirstLoginActivity_v2);
        assertTrue(LWBaseDialog.getCurrentDialog().isShowing());

        // Logout through the older bridge still ends in result 7.
        com.synonex.sdk.SDKApi.OnGameMessageReturn(activity, "{\"method\":\"doLogout\"}");
        awaitResult(7);
    }
}
