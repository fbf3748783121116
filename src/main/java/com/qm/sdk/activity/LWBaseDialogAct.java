/*
 * Abstract base for SDK account dialogs with a translucent theme. onCreate runs a template: the
 * subclass's loadViewLayout, findViewById, setListener and processLogic, then the shared back and
 * close handlers and the login result listeners. Views are found by resource name through
 * SafeSetListener and SafeSetVisible, which tolerate missing ids. Login, third-party and register
 * results all reach onFinishedLogin. On code 1, onFinishedLogin closes the tracked dialogs and
 * hands a JSON result to the configured callback. Each show() also hides the error banner.
 */
package com.qm.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.proxy.framework.LcwwProxyConfig;
import com.qm.proxy.framework.listener.LWListener;
import com.qm.proxy.framework.util.ToastUtil;
import com.qm.proxy.framework.util.UserData;
import com.qm.proxy.openapi.WDSdk;
import com.qm.sdk.LCWWConfigManager;
import com.qm.sdk.LCWWResultCode;
import com.qm.sdk.listener.LccwCallBack;
import com.qm.sdk.result.LcwwLoginResult;
import com.qm.sdk.view.ProgressDialog;
import com.qm.util.base.LWLogUtil;
import com.qm.util.base.ResourcesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LWBaseDialogAct extends LWBaseDialog {

	private static final String TAG = LWBaseDialogAct.class.getSimpleName();

	protected TextView tv_title;
	protected TextView tv_message;
	protected RelativeLayout rl_wrong_tips;
	/**
	 * Static, so all dialogs share one loading indicator. showLoading overwrites it without
	 * dismissing any previous one.
	 */
	protected static ProgressDialog mDialog = null;

	public LWBaseDialogAct(Context context) {
		// The theme is looked up through mCtx, not through the context argument.
		super(context, ResourcesUtil.getStyleId(mCtx, "lw_Translucent_dialog"));
	}

	public LWBaseDialogAct(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// Bind mode is reset to false on every creation, as it is in backtoOldActivity.
		LcwwProxyConfig.setBindMode(false);
	}

	@Override
	public void show() {
		super.show();
		// The banner lookup runs after super.show(), so the base class tracking happens first and
		// the views exist.
		resetLoginMessage();
	}

	protected void backtoOldActivity() {
		LcwwProxyConfig.setBindMode(false);
		try {
			dismiss();
		} catch (Exception e) {
			Log.e(TAG, e + "");
		}
	}

	protected void setAccountAndPwd(String account, String pwd) {
		LcwwProxyConfig.setQuhu_Account(account);
		LcwwProxyConfig.setQuhu_Password(pwd);
	}

	protected void showBackBtn(boolean isShow) {

		if (isShow) {
			SafeSetVisible("lw_iv_back", View.VISIBLE);
		} else {
			SafeSetVisible("lw_iv_back", View.INVISIBLE);
		}
	}

	protected void setTitleMessage(int resid) {
		if (tv_title == null) {
			// Found lazily by name. If the view is missing, tv_title stays null and the title is
			// not set.
			tv_title = (TextView) SafeSetVisible("lw_title_tv", View.VISIBLE);
		}
		if (tv_title != null) {
			tv_title.setText(resid);
		}
	}

	protected void resetLoginMessage() {
		if (rl_wrong_tips == null) {
			// The lookup briefly makes each view visible. Both must be found before they are
			// hidden and cleared; otherwise nothing changes.
			rl_wrong_tips = (RelativeLayout) SafeSetVisible("lw_rl_wrong_tips", View.VISIBLE);
		}
		if (tv_message == null) {
			tv_message = (TextView) SafeSetVisible("lw_tv_message", View.VISIBLE);
		}
		if (rl_wrong_tips != null && tv_message != null) {
			rl_wrong_tips.setVisibility(View.GONE);
			tv_message.setVisibility(View.GONE);
			tv_message.setText("");
		}
	}

	protected boolean showLoginMessage(String message) {
		boolean flg;
		if (rl_wrong_tips == null) {
			rl_wrong_tips = (RelativeLayout) SafeSetVisible("lw_rl_wrong_tips", View.VISIBLE);
		}
		if (tv_message == null) {
			tv_message = (TextView) SafeSetVisible("lw_tv_message", View.VISIBLE);
		}
		// Returns false when either view is missing, so callers can fall back to another way of
		// reporting the error.
		if (rl_wrong_tips != null && tv_message != null) {
			rl_wrong_tips.setVisibility(View.VISIBLE);
			tv_message.setVisibility(View.VISIBLE);
			tv_message.setText(message);
			flg = true;
		} else {
			flg = false;
		}

		return flg;
	}

	protected void facebookLogin(FragmentActivity ac) {
		BasicLoginLogic.facebookLogin(ac);
	}

	/**
	 * 初始化view\监听\逻辑处理
	 */
	protected void initView() {
		// Subclasses must set their content in loadViewLayout before any lookups. The base
		// handlers are set after setListener, so they replace any subclass listener on lw_iv_back
		// or lw_iv_close.
		loadViewLayout();
		findViewById();
		setListener();
		processLogic();

		setBaseListener();
		setLoginListener();
	}

	protected void setBaseListener() {
		SafeSetVisible("lw_rl_wrong_tips", View.GONE);
		SafeSetListener("lw_iv_back", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backtoOldActivity();
			}
		});
		SafeSetListener("lw_iv_close", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	protected View SafeSetListener(String uiId, View.OnClickListener listener) {
		View ui = null;
		try {
			// A name that resolves to 0 is treated as absent. The method then returns null, and
			// exceptions are printed and swallowed.
			int viewId = ResourcesUtil.getViewID(mCtx, uiId);
			if (viewId != 0) {
				ui = findViewById(viewId);
			}
			if (ui != null) {
				ui.setOnClickListener(listener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ui;
	}

	protected View SafeSetVisible(String uiId, int visibility) {
		View ui = null;
		try {
			// Also serves as a lookup by name, returning the view or null; a resolved id of 0 is
			// skipped.
			int viewId = ResourcesUtil.getViewID(mCtx, uiId);
			if (viewId != 0) {
				ui = findViewById(viewId);
			}
			if (ui != null) {
				ui.setVisibility(visibility);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ui;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	protected abstract void loadViewLayout();

	protected abstract void findViewById();

	protected abstract void setListener();

	protected abstract void processLogic();

	protected void setLoginListener() {

		// Login, third-party and register results all go to onFinishedLogin.
		LcwwProxyConfig.setLoginListener(new LWListener.onLoginListener() {
			@Override
			public void onFinished(int code, UserData userdata) {
				onFinishedLogin(code, userdata);
			}
		});

		LcwwProxyConfig.setThirdLoginListener(new LWListener.onThirdLoginListener() {

			@Override
			public void onFinished(int code, UserData userdata) {
				onFinishedLogin(code, userdata);

				// A success that carries a non-empty password opens the account info dialog with
				// these credentials and shows a quick-registration toast. getPassword() must be
				// non-null here.
				if (code == 1 && userdata != null && userdata.getPassword().length() > 0) {
					LWLogUtil.d("第三方登录成功并是第一次");
					LwAccountInfoActivity_v2.getInstance().setAccountInfo(userdata.getPassport(),
							userdata.getPassword());
					LwAccountInfoActivity_v2.getInstance().show();
					LwAccountInfoActivity_v2.DestoryInstance();
					ToastUtil.showMessage(mCtx,
							ResourcesUtil.getStringId(mCtx, "lw_quick_reg_toast"));
				}
			}
		});

		LcwwProxyConfig.setRegisterLitener(new LWListener.onRegisterListener() {

			@Override
			public void onFinished(int code, UserData userdata) {
				onFinishedLogin(code, userdata);
			}
		});

	}

	protected void showLoading() {
		// Creates the indicator from mCtx and stores it in the shared static, so dismissLoading
		// can close it from any instance.
		mDialog = ProgressDialog.createDialog(mCtx);
		mDialog.show();
	}

	protected void dismissLoading() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	private void onFinishedLogin(int code, UserData userdata) {
		// The loading indicator is dismissed for every code. Only code 1 does anything further.
		dismissLoading();
		// Fetched before the switch; it must be non-null when the code is 1.
		LccwCallBack<LcwwLoginResult> callBack = LCWWConfigManager.getCallBack();
		switch (code) {
		case 1:
			closeAllActivity();
			JSONObject js = new JSONObject();
			try {
				js.put("uid", userdata.getUid());
				js.put("account", userdata.getPassport());
				js.put("token", userdata.getSessionid());
				js.put("review", userdata.getReview());
				js.put("fb_info", userdata.getFb_private());
			} catch (JSONException e) {
				// A JSONException leaves a partly filled object, but the callback still runs with
				// it.
				e.printStackTrace();
			}
			LWLogUtil.d("onFinishedLogin 登录成功并回调");
			// Clears the first-register flag before the success result is reported.
			BasicLoginLogic.setFirstRegister(false);
			callBack.onCallback(new LcwwLoginResult(LCWWResultCode.SUCCESS,
					ResourcesUtil.getStringFormResouse(WDSdk.getInstance().getActivity(), "lw_loginsuccess"), js));

			break;
		}
	}

}
