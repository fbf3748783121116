/*
 * Contract for an analytics plugin. It is initialized with an app id and a channel id, receives
 * the host activity's lifecycle callbacks, and records registration, login, payment start,
 * completed payment and named events. LwStatistics fans each call out to every loaded
 * implementation.
 */
package com.qm.proxy.framework.plugin;

import android.content.Context;
import android.os.Bundle;

public interface IStatistics {
    void exitSdk();

    void initWithKeyAndChannelId(Context context, String appId, String channelId);

    void onCreate(Bundle savedInstanceState);

    void onDestroy();

    void onPause();

    void onRestart();

    void onResume();

    void onStart();

    void onStop();

    void setEvent(String eventName);

    void setLoginSuccessBusiness(String accountId);

    void setPayment(String productName, String productId, String transactionId, String paymentType, String currencyType, String currencyAmount);

    void setPaymentStart(String productName, String productId, String transactionId, String paymentType, String currencyType, String currencyAmount);

    void setRegisterWithAccountID(String accountId);
}
