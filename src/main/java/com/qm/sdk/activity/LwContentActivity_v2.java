/*
 * A full-screen dialog that shows the terms page or the privacy page in a WebView. setType picks
 * the page and adds the SDK language to the address. setType must be called before show, because
 * show calls initWebSetting, which configures the WebView, shows a progress bar and loads weburl.
 * MyWebViewClient hides the progress bar when a page finishes. On a load error it shows an overlay
 * that retries the failing address when tapped, and the next page start hides that overlay again.
 * The back key moves through WebView history before closing. dismiss clears the shared instance,
 * so every later getInstance builds a new dialog.
 */
package com.qm.sdk.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.qm.proxy.framework.util.ProgressBarUtil;
import com.qm.proxy.openapi.WDSdk;
import com.qm.util.base.LWLogUtil;
import com.qm.util.base.ResourcesUtil;

public class LwContentActivity_v2 extends LWBaseDialogAct {

    private static LwContentActivity_v2 instance = null;

    private WebView mWebView;
    /**
     * Stays null until setType runs.
     */
    public String weburl;
    LinearLayout webError = null;
    /**
     * Holds the last failing address; it is reset to empty at every page start and used by the
     * retry overlay.
     */
    private String weberrorurl = "";

    public LwContentActivity_v2(Context context) {
        super(context);
    }

    public LwContentActivity_v2(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Builds the dialog with mCtx on the first call. Because dismiss nulls the instance, the first
     * call after any close creates a new object.
     */
    public static LwContentActivity_v2 getInstance() {
        if (instance == null) {
            synchronized (LwContentActivity_v2.class) {
                if (instance == null)
                    instance = new LwContentActivity_v2(mCtx);
            }
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Type 1 selects the terms page and any other value selects the privacy page. The current SDK
     * language code is added as the last path segment.
     */
    public void setType(int type) {
        if (type == 1) {
            weburl = "https://service.example/api/serviceTerms/" + WDSdk.getInstance().getSdkLanguage();
        } else {
            weburl = "https://service.example/api/privacyPolicy/" + WDSdk.getInstance().getSdkLanguage();
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(ResourcesUtil.getLayoutId(mCtx, "lw_global_gm_webview_v2"));
        // Makes the dialog window fill the screen over a transparent background.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(ResourcesUtil.getColorId(mCtx, "lw_transparent"));
        showBackBtn(true);
    }

    @Override
    protected void findViewById() {
        // The view IDs are looked up through the SDK activity rather than mCtx.
        mWebView = (WebView) findViewById(ResourcesUtil.getViewID(WDSdk.getInstance().getActivity(), "lwsdk_webview"));
        webError = (LinearLayout) findViewById(ResourcesUtil.getViewID(WDSdk.getInstance().getActivity(), "openwebviewerror"));
    }

    /**
     * Clearing the static reference here covers every way of closing, including the back icon and
     * onBackPressed.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        instance = null;
    }

    /**
     * Every show reapplies the WebView settings and reloads weburl from the start.
     */
    @Override
    public void show() {
        super.show();
        initWebSetting();
    }

    @Override
    public void setListener() {

    }

    @Override
    protected void setBaseListener() {
        super.setBaseListener();
        SafeSetListener("lw_iv_back", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void onClick(View v) {

    }

    @Override
    public void processLogic() {

    }

    public static void DestoryInstance() {
        if (instance != null) {
            instance.dismiss();
            instance = null;
        }
    }

    /**
     * setting WebView attribute
     */
    private void initWebSetting() {
        // A wide viewport together with overview mode fits the page width to the screen.
        WebSettings webSettings = mWebView.getSettings();
        // 设置WebView支持屏幕缩放
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 设置WebView优先加载
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // 设置支持JS语法
        webSettings.setJavaScriptEnabled(true);
        // 支持屏幕缩放,可调整焦距
        webSettings.setBuiltInZoomControls(true);
        // 支持内容重新布局，解决页面宽度的问题
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);

        // 支持js打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // These calls are guarded by API level because the methods do not exist on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setAllowContentAccess(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(true);
        }
        // 设置自动加载图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 19
            // Images load automatically only on KITKAT and later; on earlier versions automatic
            // image loading is switched off.
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }

        // 设置WebViewClient对象，用于处理WebView的加载状态
        mWebView.setWebViewClient(new MyWebViewClient());
        // 设置WebChromeClient对象，用于处理能影响WebView外部（如截取web网页标题，动态改变进度的功能）
        mWebView.setWebChromeClient(new MyWebChromeClient());

        // The progress bar goes up before loading starts and comes down only in onPageFinished.
        showLoadingDialog();
        mWebView.loadUrl(weburl);
        // The error overlay starts hidden. Tapping it reloads the recorded failing address only
        // when one has been recorded.
        webError.setVisibility(View.GONE);
        webError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!weberrorurl.equals("")) {
                    mWebView.loadUrl(weberrorurl);
                }
            }
        });
    }

    private void showLoadingDialog() {
        ProgressBarUtil.showProgressBar(WDSdk.getInstance().getActivity());
    }

    private void closeLoadingDialog() {
        ProgressBarUtil.hideProgressBar(WDSdk.getInstance().getActivity());
    }

    /**
     * interception shouldOverrideUrlLoading
     */
    public class MyWebViewClient extends WebViewClient {
        // 表示点网页内多级链接时，是否继续在WebView内加载页面，还是用系统浏览器打开，返回False不打开和拦截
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
            // The SDK activity's progress bar is hidden once any page finishes, whether it
            // succeeded or failed.
            closeLoadingDialog();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A new load hides the error overlay and forgets the previous failing address.
            webError.setVisibility(View.GONE);
            weberrorurl = "";
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Shows the retry overlay and keeps the failing address for its click handler.
            webError.setVisibility(View.VISIBLE);
            weberrorurl = failingUrl;
        }
    }

    /**
     * Passes JavaScript alerts, confirms, prompts, title and progress events to the default
     * WebChromeClient behaviour.
     */
    public class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // 拦截alert
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            // 拦截confirm
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // 拦截prompt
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

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            LWLogUtil.d("16(Android 4.1.2) <= API <= 20(Android 4.4W.2)回调此方法");
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true tells the WebView the file chooser is handled, but no file is ever
            // passed back through filePathCallback.
            LWLogUtil.d("API >= 21(Android 5.0.1)回调此方法");
            return true;
        }

    }

    @Override
    public void onBackPressed() {
        // Steps back through WebView history while there is any; after that, the back key closes
        // the dialog.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            dismiss();
        }
    }

}
