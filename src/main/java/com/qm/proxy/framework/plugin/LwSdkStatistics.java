/*
 * Implements the statistics plugin by sending each reported event to LWHttpUtil.getEventLog. Each
 * event is a name plus two values whose meaning depends on the event: ids, a channel, or payment
 * details as JSON.
 */
package com.qm.proxy.framework.plugin;

import android.content.Context;
import android.os.Bundle;

import com.qm.proxy.framework.util.LWHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's own statistics plugin (setting LW_PLUGIN_DA): each reported call goes to the SDK
 * server's event log; lifecycle calls are not reported.
 */
public class LwSdkStatistics implements IStatistics {

    @Override
    public void initWithKeyAndChannelId(Context context, String appId, String channelId) {
        // The app id and channel id fill the two value slots of the init event.
        LWHttpUtil.getEventLog("init", appId, channelId);
    }

    @Override
    public void setEvent(String eventName) {
        // Custom events carry only their name; both value slots are null.
        LWHttpUtil.getEventLog(eventName, null, null);
    }

    @Override
    public void setLoginSuccessBusiness(String accountId) {
        LWHttpUtil.getEventLog("login_success", accountId, null);
    }

    @Override
    public void setRegisterWithAccountID(String accountId) {
        LWHttpUtil.getEventLog("register", accountId, null);
    }

    @Override
    public void setPayment(String productName, String productId, String transactionId, String paymentType, String currencyType, String currencyAmount) {
        // The transaction id fills the first slot and the payment details, packed by payInfo, fill
        // the second. setPaymentStart sends the same pair under payment_start.
        LWHttpUtil.getEventLog("payment", transactionId, payInfo(productName, productId, paymentType, currencyType, currencyAmount));
    }

    @Override
    public void setPaymentStart(String productName, String productId, String transactionId, String paymentType, String currencyType, String currencyAmount) {
        LWHttpUtil.getEventLog("payment_start", transactionId, payInfo(productName, productId, paymentType, currencyType, currencyAmount));
    }

    @Override
    public void exitSdk() {
        LWHttpUtil.getEventLog("exit_sdk", null, null);
    }

    /**
     * Builds the details under fixed keys, for example
     * {"product_name":"Gems","product_id":"gem_100","currency_amount":"0.99",...}. The org.json
     * put drops a key whose value is null, so null arguments are left out.
     */
    private static String payInfo(String productName, String productId, String paymentType, String currencyType, String currencyAmount) {
        JSONObject js = new JSONObject();
        try {
            js.put("product_name", productName);
            js.put("product_id", productId);
            js.put("payment_type", paymentType);
            js.put("currency_type", currencyType);
            js.put("currency_amount", currencyAmount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js.toString();
    }

    /**
     * The lifecycle callbacks send nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
