/*
 * Contract for the user plugin. It hooks into application startup and mirrors the activity's
 * lifecycle, key, intent, configuration and activity-result callbacks. It also exposes login and
 * logout, role and game-progress reports, a Google Play purchase and SKU lookup, a permission
 * request, and a set of step-logging hooks.
 */
package com.qm.proxy.framework.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

public interface IUserPlugin {
    void applicationOnCreate(Context context);

    void attachBaseContext(Context context);

    void checkGameUpdateLog();

    void createRole();

    void enterGame();

    void gameServicesLog();

    void getPermissonLog();

    void goodsIdGetSkuDetail(String goodsId);

    /**
     * Takes a FragmentActivity, so callers must supply the host activity rather than a plain
     * Context.
     */
    void googlePay(FragmentActivity activity, String goodsId);

    void initChannelSDK();

    void loadGameResLog();

    void login();

    void logout();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    void onCreate(Bundle savedInstanceState);

    void onDestroy();

    boolean onKeyDown(int keyCode, KeyEvent event);

    void onNewIntent(Intent intent);

    void onPause();

    void onRestart();

    void onResume();

    void onSaveInstanceState(Bundle outState);

    void onStart();

    void onStop();

    void requestOpenPermissions(int requestCode);

    void roleUpLevel();

    void splashLog();
}
