/*
 * Shows a full-screen dialog that hosts a WebView with a customer-chat page, built from the
 * current user's uid and nickname, the latest known role, the game id and a UUID. show() calls
 * initUrl() to build weburl and then initWebSetting() to configure the WebView and load it, so
 * this order is required. The WebViewClient toggles an error view and remembers the failed URL for
 * a tap-to-retry. File picks from the page are started on the WDSdk activity, and the pending
 * callback waits in a field until onActivityResult delivers the result. Page scripts can close the
 * dialog, reload, go back or copy text through webplugin.
 */
package com.qm.proxy.framework.recharge.wap;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.qm.proxy.framework.LcwwProxyConfig;
import com.qm.proxy.framework.bean.WDRoleParam;
import com.qm.proxy.framework.util.ProgressBarUtil;
import com.qm.proxy.framework.util.ToastUtil;
import com.qm.proxy.openapi.WDSdk;
import com.qm.sdk.activity.LWBaseDialogAct;
import com.qm.util.base.LWLogUtil;
import com.qm.util.base.ResourcesUtil;

public class CustomerServiceActivity extends LWBaseDialogAct{

    /**
     * Cached dialog shared through getInstance(); dismiss() resets it to null, so the next
     * getInstance() builds a fresh dialog.
     */
    private static CustomerServiceActivity instance = null;

    /**
     * Double-checked creation under the class lock, using the static mCtx inherited from the base
     * dialog as the context.
     */
    public static CustomerServiceActivity getInstance() {
        if(instance == null) {
            synchronized (CustomerServiceActivity.class) {
                if(instance == null) {
                    instance = new CustomerServiceActivity(mCtx);
                }
            }
        }
        return instance;
    }

    public CustomerServiceActivity(Context context, int theme) {
        super(context, theme);
    }

    public CustomerServiceActivity(Context context) {
        super(context);
    }

    private WebView mWebView = null;
    LinearLayout webError = null;
    /**
     * Set only by initUrl() when user data exists; otherwise it keeps its previous value (null on
     * first show) and is still passed to loadUrl.
     */
    public String weburl;
    /**
     * Empty means there is no failed page to retry; onReceivedError sets it and onPageStarted
     * clears it.
     */
    private String weberrorurl = "";

    @Override
    protected void loadViewLayout() {
        setContentView(ResourcesUtil.getLayoutId(mCtx,"lw_global_gm_webview_v2"));
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.getWindow().setBackgroundDrawableResource(ResourcesUtil.getColorId(mCtx,"lw_transparent"));
        showBackBtn(true);
    }

    @Override
    protected void findViewById() {
        setTitleMessage(ResourcesUtil.getStringId(mCtx,"lw_float_customercenter_title"));

        // Both view ids are resolved against the WDSdk activity rather than mCtx.
        mWebView = (WebView) this.findViewById(ResourcesUtil.getViewID(WDSdk.getInstance().getActivity(),"lwsdk_webview"));
        webError =	(LinearLayout) findViewById(ResourcesUtil.getViewID(WDSdk.getInstance().getActivity(),"openwebviewerror"));
    }

    @Override
    protected void processLogic() {
    }

    @Override
    public void show() {
        // super.show() runs first, so the views found in findViewById() exist before
        // initWebSetting() touches mWebView and webError.
        super.show();
        initUrl();
        initWebSetting();
    }

    /**
     * With no user data it only shows a toast and leaves weburl unchanged.
     */
    private void initUrl(){
        if(WDSdk.getInstance().getUserData() == null) {
            ToastUtil.showToast(WDSdk.getInstance().getActivity(), ResourcesUtil.getStringFormResouse(WDSdk.getInstance().getActivity(),"lw_pleaseentergameuse"));
        }else {
            if(WDSdk.getInstance().getUserData() != null) {
                WDRoleParam role = getRoleInfo();
                // A missing role is replaced by one with empty fields, so the role getters below
                // cannot hit a null role and the parameters come out empty.
                if(null == role) {
                    role = new WDRoleParam();
                    role.setRoleId("");
                    role.setRoleName("");
                    role.setServerId("");
                    role.setServerName("");
                }              
                
                //1安卓
                String type_channel = "1";
                
                // Worked example: uid 42, nickname Bob and no role give query
                // "fromId=42&fromName=Bob&server_id=&server_name=&role_id=&role_name=&channel=1&gameid=…&uuid=…".
                // Values are appended as they are.
                String url = "http://customer.service.example/home/customer/normalChat?"
                		+ "fromId="
                		+ WDSdk.getInstance().getUserData().getUid()
                		+ "&fromName="
                		+ WDSdk.getInstance().getUserData().getNickname()
                		+ "&server_id="
                		+ role.getServerId()
                		+ "&server_name="
                		+ role.getServerName()
                		+ "&role_id="
                		+ role.getRoleId()
                		+ "&role_name="
                		+ role.getRoleName()
                		+ "&channel="
                		+ type_channel
                		+ "&gameid="
                		+ LcwwProxyConfig.getGameId()
                		+ "&uuid="
                		+ WDSdk.getInstance().getUUID();
                
                LWLogUtil.d("客服url = " + url);
                weburl = url;
            }
        }

    }

    /**
     * Must run after findViewById() has assigned mWebView, and after initUrl() has set weburl,
     * because it ends by loading that URL.
     */
    private void initWebSetting() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true); //缩放至屏幕的大小

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAllowFileAccess(true);  //设置可以访问文件
        webSettings.setAppCacheEnabled(true); //是否开启HTML5 AppCache功能
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);  //开启database storage API功能
        webSettings.setGeolocationEnabled(true);  //开启地理定位
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // setAllowContentAccess exists only from API 11, and setAllowFileAccessFromFileURLs only
        // from API 16, hence the version guards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            //允许webview访问content URL数据
            webSettings.setAllowContentAccess(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(true);
        }
        // Images load automatically only on KitKat and above; below that, automatic image loading
        // is switched off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true); //开启自动加载图片
        } else {
            webSettings.setLoadsImagesAutomatically(false); //不开启自动加载图片
        }
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        // Scripts reach the bridge methods as window.webplugin.closeweb(), refresh(), back() and
        // copy(text).
        mWebView.addJavascriptInterface(new webplugin(), webplugin.ANDROIDJSPLUG);
        // The progress bar shown here is hidden in onPageFinished, or in dismiss() if the page
        // never finishes.
        showLoadingDialog();
        mWebView.loadUrl(weburl);
        webError.setVisibility(View.GONE);
        // A tap on the error view reloads the failed URL, and does so only if onReceivedError has
        // recorded one.
        webError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!weberrorurl.equals("")) {
                    mWebView.loadUrl(weberrorurl);
                }
            }
        });
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void setBaseListener() {
        super.setBaseListener();
        // Binds the dialog's back icon, looked up by this resource name, to dismiss().
        SafeSetListener("lw_iv_back", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The two request codes let onActivityResult tell the single-Uri chooser path (100) from the
     * Uri[] path (200).
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 100;
    private static final int FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5 = 200;
    private Uri imageUri = null;
    /**
     * Pending chooser callbacks. Each is cleared once it has received a value, so a result is
     * delivered at most once.
     */
    private ValueCallback <Uri[]> mUploadCallbackAboveL = null;
    private ValueCallback <Uri> mUploadCallbackBelow = null;

    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LWLogUtil.d("shouldOverrideUrlLoading : " + url);
            if (url.indexOf("://") == -1) {
                url = "http://" + url;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.getCookie(url);
            // Hides the progress bar shown before loadUrl.
            closeLoadingDialog();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A new load hides any error view and forgets the previous failure, so a stale retry
            // URL is not reused.
            webError.setVisibility(View.GONE);
            weberrorurl = "";
            super.onPageStarted(view, url, favicon);
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // show the error view so a click can reload the failed page
            webError.setVisibility(View.VISIBLE);
            weberrorurl = failingUrl;
        }

    }

    /**
     * JS dialogs, title and progress fall through to the default behaviour; only the file choosers
     * are customised.
     */
    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }



        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        //For Android  >= 4.1
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // acceptType and capture are ignored; the picker is always limited to images.
            LWLogUtil.d("16(Android 4.1.2) <= API <= 20(Android 4.4W.2)回调此方法");
            openFileChooserImpl(uploadMsg);
        }

        // For Android >= 5.0
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback <Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            LWLogUtil.d("API >= 21(Android 5.0.1)回调此方法");
            onenFileChooseImpleForAndroid(filePathCallback);
            // Returning true means the app takes charge of filePathCallback, so onActivityResult
            // must call it or the page's file input stays waiting.
            return true;
        }
    }

    /**
     * The chooser is started on the WDSdk activity, so its result arrives there and has to be
     * forwarded to this dialog's onActivityResult.
     */
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        mUploadCallbackBelow = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        WDSdk.getInstance().getActivity().startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_RESULT_CODE);
    }
    private void onenFileChooseImpleForAndroid(ValueCallback <Uri[]> filePathCallback) {
        mUploadCallbackAboveL = filePathCallback;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");
        // The image GET_CONTENT intent is wrapped in an ACTION_CHOOSER so the user picks among
        // apps under the "Image Chooser" title.
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        WDSdk.getInstance().getActivity().startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5);
    }
    /**
     * A Uri is taken only when data is non-null and the result is RESULT_OK. With data present,
     * code 200 gets a one-element array or an empty array, and code 100 gets the Uri or null; e.g.
     * a cancel that still returns data under code 200 yields an empty array. With no data at all,
     * both pending callbacks get null and are cleared.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LWLogUtil.d("requestCode:" + requestCode + " Intent = " + data );
        Uri results = null;
        if (data != null && resultCode == Activity.RESULT_OK) {
            results = data.getData();
        }
        if(data != null) {
            switch (requestCode) {
                case FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5:
                    if(null != mUploadCallbackAboveL) {
                        if(results != null) {
                            mUploadCallbackAboveL.onReceiveValue(new Uri[]{results});
                        }else {
                            mUploadCallbackAboveL.onReceiveValue(new Uri[]{});
                        }
                        mUploadCallbackAboveL = null;
                    }
                    break;
                case FILE_CHOOSER_RESULT_CODE:
                    if(null != mUploadCallbackBelow) {
                        mUploadCallbackBelow.onReceiveValue(results);
                        mUploadCallbackBelow = null;
                    }
                    break;
                default:
                    break;
            }
        }else {
            if(mUploadCallbackBelow != null) {
                mUploadCallbackBelow.onReceiveValue(null);
                mUploadCallbackBelow = null;
            }
            if(mUploadCallbackAboveL != null) {
                mUploadCallbackAboveL.onReceiveValue(null);
                mUploadCallbackAboveL = null;
            }
        }
    }

    public class webplugin{
        /**
         * The name under which the bridge object is exposed to page scripts.
         */
        public static final String ANDROIDJSPLUG="webplugin";

        @JavascriptInterface
        public void closeweb() {    //关闭客服界面或者关闭web界面
            dismiss();
        }
        @JavascriptInterface
        public void refresh() {     //刷新当前界面
            mWebView.reload();
        }

        @JavascriptInterface
        public void back() {  //当前web界面的返回 或者 调用closeweb 关闭当前界面
            // Steps back through the WebView history and dismisses when there is none. Any
            // exception also dismisses, so the user is never left stuck.
            try {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    dismiss();
                }
            } catch (Exception e) {
                dismiss();
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void copy(String text) {  //通过js 获得复制文本的方法
            try {
                // Uses the WDSdk activity's clipboard service; any exception is caught, and the
                // clipboard is then left as it was with no message.
                ClipboardManager cm = (ClipboardManager) WDSdk.getInstance().getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(text);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Stores "website_token=" plus cookieStr for url, persists it (CookieSyncManager.sync() before
     * Lollipop, flush() from Lollipop on), and returns false only when reading the cookie back for
     * url gives an empty value.
     */
    public static boolean syncCookie(String url, String cookieStr) {
        boolean ret = true;

        // Before Lollipop, CookieSyncManager has to be created before CookieManager is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(WDSdk.getInstance().getActivity());
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url,"website_token="+cookieStr);
        String newcookie = cookieManager.getCookie(url);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(WDSdk.getInstance().getActivity());
            cookieSyncManager.sync();
        } else {
            CookieManager.getInstance().flush();
        }

        CookieSyncManager.getInstance().startSync();

        if (TextUtils.isEmpty(newcookie)) {
            ret = false;
        }

        return ret;
    }

    /**
     * Later non-null sources override earlier ones, so level-up info wins over enter info, which
     * wins over create info; returns null when all three are null.
     */
    private WDRoleParam getRoleInfo(){
        WDRoleParam creatroleinfo = null;
        if(WDSdk.getInstance().getOnCreateRoleInfo() != null){
            creatroleinfo = WDSdk.getInstance().getOnCreateRoleInfo();
        }

        if(WDSdk.getInstance().getOnEnterRoleInfo() != null){
            creatroleinfo = WDSdk.getInstance().getOnEnterRoleInfo();
        }

        if(WDSdk.getInstance().getOnLevelUpRoleInfo() != null) {
            creatroleinfo = WDSdk.getInstance().getOnLevelUpRoleInfo();
        }
        return creatroleinfo;
    }
    @Override
    public void onBackPressed() {
        // Back navigates the page history first and closes the dialog only when there is no
        // history left.
        if(mWebView!=null&&mWebView.canGoBack()) {
            mWebView.goBack();
        }else {
            dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so the base class does not also handle it.
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void showLoadingDialog() {
        ProgressBarUtil.showProgressBar(WDSdk.getInstance().getActivity());
    }

    private void closeLoadingDialog() {
        ProgressBarUtil.hideProgressBar(WDSdk.getInstance().getActivity());
    }


    @Override
    public void dismiss() {
        super.dismiss();
        // Also hides the progress bar, which may still be showing if the page never finished, and
        // drops the cached instance for getInstance().
        closeLoadingDialog();
        if (instance != null) {
            instance = null;
        }
    }
}
