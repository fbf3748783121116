/*
 * Checks the customer-service page and the unread-message polling that login starts, using the
 * test server's answers and the log the SDK writes.
 */
package com.synonex.tmd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.qm.proxy.framework.recharge.wap.CustomerServiceActivity;
import com.qm.proxy.openapi.WDSdk;
import com.qm.sdk.service.LcwwMessageService;
import com.qm.util.base.ResourcesUtil;
import com.zalnetia.sdk.SDKApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class CustomerServiceAndPollingTest extends SdkTestCase {

    /**
     * Sends a bridge method, waits until the customer-service dialog is showing and returns its
     * web view for URL checks.
     */
    private WebView customerService(String method) throws Exception {
        SDKApi.OnGameMessageReturn(activity, "{\"method\":\"" + method + "\"}");
        waitFor("customer service", new Callable<Boolean>() {
            public Boolean call() {
                return CustomerServiceActivity.getInstance().isShowing();
            }
        });
        return (WebView) CustomerServiceActivity.getInstance().findViewById(ResourcesUtil.getViewID(activity, "lwsdk_webview"));
    }

    @Test
    public void customerServiceNeedsALoginThenOpensTheUsersPage() throws Exception {
        startGame();
        customerService("ConCustomerService");
        // Before login the dialog still opens, but a toast asks the player to enter the game
        // first.
        assertEquals("Please enter the game first", ShadowToast.getTextOfLatestToast());
        CustomerServiceActivity.getInstance().dismiss();

        String uid = registerOnScreens("player03", "secret99").getString("uid");
        // SubmitData with tag OnEnterGame supplies the server and role that the page URL carries.
        SDKApi.OnGameMessageReturn(activity, "{\"method\":\"SubmitData\",\"tag\":\"OnEnterGame\",\"Data\":{\"server_id\":\"s7\","
                + "\"server_name\":\"East\",\"role_id\":\"r9\",\"role_name\":\"Mage\",\"role_grade\":\"3\",\"role_create_time\":\"1\"}}");
        // This method name ends with a space and is still handled as ConCustomerService.
        WebView page = customerService("ConCustomerService ");
        String url = shadowOf(page).getLastLoadedUrl();
        // Expected query: the user's uid and account, the entered server and role, channel 1, game
        // id 5002 and the UUID from WDSdk.getUUID.
        assertTrue(url, url.contains("?fromId=" + uid + "&fromName=player03&server_id=s7&server_name=East"
                + "&role_id=r9&role_name=Mage&channel=1&gameid=5002&uuid=" + WDSdk.getInstance().getUUID()));

        // A one-slot array lets the anonymous callback hand its value back to the test.
        final Uri[][] chosen = new Uri[1][];
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        }, null);
        // Choosing a file starts an activity for result with request code 200, and the picked
        // picture must come back to the page's callback.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(200, chooser.requestCode);
        Uri picture = Uri.parse("content://media/external/images/1");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picture));
        assertArrayEquals(new Uri[]{picture}, chosen[0]);
    }

    @Test
    public void loginStartsPollingForTheUsersUnreadCount() throws Exception {
        startGame();
        Application app = activity.getApplication();
        // Drains services started earlier so that the next one seen is the one login starts.
        while (shadowOf(app).getNextStartedService() != null) {
            // the service the game's resume started
        }
        final String uid = registerOnScreens("player04", "secret99").getString("uid");
        assertEquals(new ComponentName(app, LcwwMessageService.class), shadowOf(app).getNextStartedService().getComponent());

        // Two unread messages for this uid should make getPoint report a count of 2.
        server.addCustomerMessage(uid);
        server.addCustomerMessage(uid);
        // Robolectric only records started services, so the polling service is built and started
        // here.
        ServiceController<LcwwMessageService> service = Robolectric.buildService(LcwwMessageService.class).create().startCommand(0, 0);
        try {
            waitFor("getPoint answer", new Callable<Boolean>() {
                public Boolean call() {
                    // The answer can only be seen in the log: a customerGetPoint line under the
                    // LWSDK tag with code 1 and count 2.
                    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LWSDK")) {
                        if (item.msg.startsWith("customerGetPoint: ") && item.msg.contains("\"code\":1")
                                && item.msg.contains("\"count\":2")) {
                            return true;
                        }
                    }
                    return false;
                }
            });
        } finally {
            // Destroyed in finally so polling stops even when the wait fails.
            service.destroy();
        }
    }
}
