/*
 * Checks game startup. Starting the activity makes the same bridge object reachable through both
 * SDKApi classes, and init succeeds. With the server down, init reports result 2 and then retries
 * until a new server answers with result 1.
 */
package com.synonex.tmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.qm.sdk.activity.LWBaseDialog;
import com.zalnetia.sdk.SDKApi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import sdkserver.SdkServer;

public class StartTest extends SdkTestCase {

    @Test
    public void gameActivityRegistersTheBridgeAndInitSucceeds() throws Exception {
        startGame();
        // Both static fields hold the same object.
        assertSame(SDKApi.sdkapi, com.synonex.sdk.SDKApi.sdkApi);
        // The private isInitSuccess flag is read from the object's runtime class.
        Field initSuccess = SDKApi.sdkapi.getClass().getDeclaredField("isInitSuccess");
        initSuccess.setAccessible(true);
        assertTrue((Boolean) initSuccess.get(SDKApi.sdkapi));
        assertTrue(UnityPlayerNativeActivity.isActivityVisible());
    }

    @Test
    public void initFailureGivesResultTwoAndRetriesUntilTheServerAnswers() throws Exception {
        // The server is stopped before the activity is built. startGame is not used because it
        // would wait for an init that cannot succeed yet.
        server.stop();
        activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        LWBaseDialog.mCtx = activity;
        recordResults();
        awaitResult(2);

        // No new start call is made; the SDK's own retry reaches the new server and gives result 1
        // with the ids from the settings.
        server = SdkServer.start(settings());
        JSONObject init = awaitResult(1);
        assertEquals("5002", init.getString("game_id"));
        assertEquals("1", init.getString("partner_id"));
        assertEquals("1001", init.getString("channel_id"));
        assertEquals("1001", init.getString("game_pkg"));
    }
}
