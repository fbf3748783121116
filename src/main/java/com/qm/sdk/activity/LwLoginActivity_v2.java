/*
 * Shows a login dialog that is pre-filled with the newest cached account, or with the nickname of
 * a third-party login, and starts a login when the continue button is pressed. A drop-down built
 * from the stored accounts lets the user pick another account. The class overrides the base
 * dialog's hooks: loadViewLayout sets the layout, findViewById binds views and resets state,
 * setListener wires clicks, and processLogic fills the account row. GetLoginListener turns login
 * results into LcwwLoginResult objects for the static callback taken from LCWWConfigManager, and
 * on a wrong password it offers password recovery. One shared instance is handed out by
 * getInstance and released by DestoryInstance.
 */
package com.qm.sdk.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.proxy.framework.listener.LWListener;
import com.qm.proxy.framework.util.AppUtil;
import com.qm.proxy.framework.util.LWHttpApi;
import com.qm.proxy.framework.util.LWHttpUtil;
import com.qm.proxy.framework.util.ToastUtil;
import com.qm.proxy.framework.util.UserData;
import com.qm.proxy.framework.util.UserDateCacheUtil;
import com.qm.proxy.openapi.WDSdk;
import com.qm.sdk.LCWWConfigManager;
import com.qm.sdk.LCWWResultCode;
import com.qm.sdk.adapter.LWLoginAdapter;
import com.qm.sdk.listener.LccwCallBack;
import com.qm.sdk.result.LcwwLoginResult;
import com.qm.sdk.util.FastClickUtils;
import com.qm.util.base.LWLogUtil;
import com.qm.util.base.ResourcesUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LwLoginActivity_v2 extends LWBaseDialogAct
{
	/**
	 * Filled from outside through setAccount and setPassword; in processLogic a pair where both
	 * values are non-empty replaces the cached account shown, and setTextByUserData also
	 * overwrites password with the stored one.
	 */
	private String account = null;
	private String password = null;
	private LinearLayout m_ll_userName;
	private TextView mAccountText;
	private ImageView mAccountTypeIv;
	private RelativeLayout rl_more;
	private PopupWindow popView;
	/**
	 * Throttle in milliseconds for the account switch, used only while popView is still null; for
	 * example, taps at 0 ms and 1500 ms mean the second is logged and ignored, and a tap at 2500
	 * ms goes through.
	 */
	private long mTimeOut = 2000;
	private long mLastivmoreTime = 0;
	private LWLoginAdapter dropDownAdapter;
	/**
	 * Reloaded from AppUtil.getAllUserData before each use; getFirstUserData and getFilterUserData
	 * iterate it directly, so it must be loaded before either is called.
	 */
	private ArrayList<UserData> mAllUsers;
	private String type = "";

	private LinearLayout lw_ll_agree;
	private ImageView lw_iv_agree;
	private TextView lw_tv_agree;
	private TextView lw_tv_permission;
	/**
	 * Toggled by the agreement icon; while false the continue button only shows a toast.
	 */
	private boolean isAgree = true;
	/**
	 * Decides how the continue button logs in: true logs in directly with the first stored
	 * account's credentials, false goes through BasicLoginLogic.AutoLogin.
	 */
	private boolean isSelect = false;

	public LwLoginActivity_v2(Context context)
	{
		super(context);
	}

	public LwLoginActivity_v2(Context context, int themeResId)
	{
		super(context, themeResId);
	}
	
	public void setSelectAccount(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public boolean isSelectAccount() {
		return isSelect;
	}

	/**
	 * Built lazily from the shared mCtx and reused across shows until DestoryInstance clears it;
	 * mCallBack is static too, so every instance reports to the same game callback.
	 */
	private static LwLoginActivity_v2 instance = null;
	private static LccwCallBack<LcwwLoginResult> mCallBack;
	public static LwLoginActivity_v2 getInstance()
	{

		if (instance == null)
		{
			synchronized (LwLoginActivity_v2.class)
			{
				if (instance == null)
					instance = new LwLoginActivity_v2(mCtx);
			}
		}
		
		return instance;
	}

	public void setAccount(String account)
	{
		this.account = account;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void loadViewLayout()
	{
		setContentView(ResourcesUtil.getLayoutId(mCtx, "lw_activity_account_login_v2"));
		setTitleMessage(ResourcesUtil.getStringId(mCtx, "lw_login_wellcome"));
		showBackBtn(true);
	}

	@Override
	protected void findViewById()
	{
		m_ll_userName = (LinearLayout) findViewById(ResourcesUtil.getViewID(mCtx, "lw_ll_account"));
		mAccountText = (TextView) findViewById(ResourcesUtil.getViewID(mCtx, "lw_tv_account"));
		mAccountTypeIv = (ImageView) findViewById(ResourcesUtil.getViewID(mCtx, "lw_login_account_type_iv"));
		rl_more = (RelativeLayout) findViewById(ResourcesUtil.getViewID(mCtx, "lw_rl_account_switch"));

		lw_ll_agree = (LinearLayout) findViewById(ResourcesUtil.getViewID(mCtx, "lw_ll_agree"));
		lw_iv_agree = (ImageView) findViewById(ResourcesUtil.getViewID(mCtx, "lw_iv_agree"));
		lw_tv_agree = (TextView) findViewById(ResourcesUtil.getViewID(mCtx, "lw_tv_agree"));
		lw_tv_permission = (TextView) findViewById(ResourcesUtil.getViewID(mCtx, "lw_tv_permission"));

		// Reset on each view bind so a rebuilt dialog starts with agreement ticked and no account
		// pre-selected.
		isSelect = false;
		isAgree = true;
		lw_iv_agree.setImageResource(ResourcesUtil.getDrawableId(mCtx, "lw_agree_yes"));
		// Cached here; the login listener fetches it again if it is still null when a result
		// arrives.
		mCallBack = LCWWConfigManager.getCallBack();
	}
	/**
	 * Builds the listener for AutoLogin; mContext is the parent for the wrong-password dialog.
	 */
	private LWListener.onLoginListener GetLoginListener(final Context mContext) {
		return new LWListener.onLoginListener() {
			@Override
			public void onFinished(int code, UserData userdata) {
				if (mCallBack == null) {
					mCallBack = LCWWConfigManager.getCallBack();
				}
				//登录成功
				if (code == LWListener.SUCCESS) {
					//返回数据到游戏
					JSONObject js = new JSONObject();
					// The game receives uid, account (the passport), token (the session id),
					// review and fb_info; a JSONException is only printed, so the callback can get
					// a partly filled object.
					try {
						js.put("uid", userdata.getUid());
						js.put("account", userdata.getPassport());
						js.put("token", userdata.getSessionid());
						js.put("review", userdata.getReview());
						js.put("fb_info", userdata.getFb_private());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					LWLogUtil.d("登录成功后：" + js);
					mCallBack.onCallback(new LcwwLoginResult(LCWWResultCode.SUCCESS, ResourcesUtil.getStringFormResouse(WDSdk.getInstance().getActivity(), "lw_loginsuccess"), js));
				}
				//密码错误，提示找回密码
				else if (code == LWHttpApi.ACCOUNTORPWERROR) {
					// For the wrong-credentials code no result goes to the game callback; the
					// dialog either opens LwFindPasswordActivity_v2 on MenuFindPwd or just closes
					// so the user can retry.
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(ResourcesUtil.getStringFormResouse(mContext, "lw_tips"));
					builder.setMessage(ResourcesUtil.getStringFormResouse(mContext, "lw_inputpwerr"));
					builder.setPositiveButton(ResourcesUtil.getStringFormResouse(mContext, "lw_recoveredpw"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							LwFindPasswordActivity_v2.getInstance().show(MenuFindPwd);
							dialog.dismiss();
						}
					});
					builder.setNegativeButton(ResourcesUtil.getStringFormResouse(WDSdk.getInstance().getActivity(), "lw_continue"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
				else {
					// Every other code is reported to the game as ERRORNET with null data.
					mCallBack.onCallback(new LcwwLoginResult(LCWWResultCode.ERRORNET, ResourcesUtil.getStringFormResouse(WDSdk.getInstance().getActivity(), "lw_errornet"), null));
				}
			}
		};
	}
	@Override
	public void setListener()
	{
		SafeSetListener("lw_login_continuebtn", new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (!FastClickUtils.isFastClick())
				{
					if (!isAgree) {
						ToastUtil.showToast(mCtx, ResourcesUtil.getStringFormResouse(mCtx, "lw_agree_tips"));
					} else {
						// A blank trimmed account name makes the button do nothing.
						String userName = mAccountText.getText().toString().trim();
						if (!TextUtils.isEmpty(userName)) {
							mAllUsers = AppUtil.getAllUserData(mCtx);
							ArrayList<UserData> filterUser = getFilterUserData();//过滤用户数据
							// With no stored accounts the switch row is hidden and the name
							// cleared, so the user has nothing to continue with.
							if (filterUser != null && filterUser.size() >= 1) {
								if (isSelectAccount()) {
									String username = filterUser.get(0).getPassport();
									String pass = filterUser.get(0).getPassword();
									// Always uses the first stored entry, which processLogic also
									// displays.
									LWHttpUtil.login((FragmentActivity) mCtx, username, pass, false);
								} else {
									BasicLoginLogic.AutoLogin(mCtx, GetLoginListener(mCtx));
								}
							} else {
								rl_more.setVisibility(View.GONE);
								mAccountText.setText(null);
							}
						}
					}
				}

			}
		});

		// Toggles the account drop-down; the popup is built on the first successful tap and reused
		// after that, so the throttle below only guards that first build.
		rl_more.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if (popView != null)
				{
					if (!popView.isShowing())
					{
						popView.showAsDropDown(m_ll_userName);

					} else
					{
						popView.dismiss();
					}
				} else
				{
					if(System.currentTimeMillis() - mLastivmoreTime < mTimeOut )
					{
						LWLogUtil.d(""+mTimeOut/1000 + "秒钟之内调用过该接口，无法继续调用");
					}else
					{
						mLastivmoreTime = System.currentTimeMillis();
						mAllUsers = AppUtil.getAllUserData(mCtx);
						// With no stored accounts no popup is built, and later taps keep going
						// through the throttled branch.
						if(mAllUsers != null && mAllUsers.size() > 0)
						{
							initPopView();
							if(!popView.isShowing())
							{
								popView.showAsDropDown(m_ll_userName);
							}else {
								popView.dismiss();
							}
						}
					}

				}

			}
		});

		// Type 1 and type 2 open the same content dialog with different content, chosen before
		// show.
		lw_tv_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LwContentActivity_v2.getInstance().setType(1);
				LwContentActivity_v2.getInstance().show();
			}
		});

		lw_tv_permission.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LwContentActivity_v2.getInstance().setType(2);
				LwContentActivity_v2.getInstance().show();
			}
		});

		// Flips isAgree and swaps the icon to match.
		lw_iv_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isAgree) {
					isAgree = true;
					lw_iv_agree.setImageResource(ResourcesUtil.getDrawableId(mCtx, "lw_agree_yes"));
				} else {
					isAgree = false;
					lw_iv_agree.setImageResource(ResourcesUtil.getDrawableId(mCtx, "lw_agree_no"));
				}
			}
		});
	}

	@Override
	protected void setBaseListener()
	{
		super.setBaseListener();
		// Back returns to the MenuFirstLogin screen and closes this dialog.
		SafeSetListener("lw_iv_back", new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (!FastClickUtils.isFastClick())
				{
					show(MenuFirstLogin);
					dismiss();
				}
			}
		});
	}

	@Override
	public void processLogic()
	{
		// For a third-party login only types "2" and "6" change the row, setting the cached
		// nickname with the Facebook or Google icon; any other type leaves the row unchanged.
		if(UserDateCacheUtil.isThirdLogin(mCtx)){
			if (UserDateCacheUtil.getLoginType(mCtx).equals("2")) {
				String facebookName = UserDateCacheUtil.getNickName(mCtx);
				LWLogUtil.d("second success : facebookName = " + facebookName);
				mAccountText.setText(facebookName);
				mAccountTypeIv.setImageResource(ResourcesUtil.getDrawableId(mCtx, "lw_ico_account_fb_v2"));
			}
			if (UserDateCacheUtil.getLoginType(mCtx).equals("6")) {
				String googleName = UserDateCacheUtil.getNickName(mCtx);
				LWLogUtil.d("second success : googleName = " + googleName);
				mAccountText.setText(googleName);
				mAccountTypeIv.setImageResource(ResourcesUtil.getDrawableId(mCtx, "lw_ico_account_google_v2"));
			}

		}else{
			// Local accounts: show the first cached entry, then let an externally supplied account
			// override the text.
			mAllUsers = AppUtil.getAllUserData(mCtx);
			UserData userData = getFirstUserData();//获取list中的第一条数据
			if (userData != null && userData.getPassport() != null) {
				//用list中的第一条数据设置输入框信息
				setTextByUserData(userData);
			}
			//外部传入的用户名、密码都不为空时，用其替换输入框信息
			if (account != null && !account.equals("") && password != null && !password.equals("")) {
				mAccountText.setText(account);
				mAccountTypeIv.setImageResource(ResourcesUtil.getDrawableId(mCtx, "lw_ico_account_v2"));
			}
			LWLogUtil.d("second success : userName = " + account);
		}
	}
	//找到UserData列表中的第一条数据
	private UserData getFirstUserData() {
		UserData firstUser = null;
		ArrayList<UserData> filterUser = new ArrayList<UserData>();
		for (UserData user : mAllUsers) {
			if (firstUser == null) {
				firstUser = user;
			}
			filterUser.add(user);
		}
		return firstUser;
	}
	//过滤UserData
	private ArrayList<UserData> getFilterUserData() {
		ArrayList<UserData> filterUser = new ArrayList<UserData>();
		for (UserData user : mAllUsers) {
			filterUser.add(user);
		}
		return filterUser;
	}
	//用UserData设置输入框信息
	private void setTextByUserData(UserData userData) {
		// Reads the first stored entry rather than userData; its passport goes in the text field
		// and its password into the password field, and an empty list clears both.
		ArrayList<UserData> filterUser = getFilterUserData();//过滤用户数据
		if (filterUser != null && filterUser.size() >= 1) {
			String lastLoginUserName = filterUser.get(0).getPassport();
			String passwordByUsername = filterUser.get(0).getPassword();
			LWLogUtil.d("lastLoginUserName = " + lastLoginUserName);
			mAccountText.setText(lastLoginUserName);
			password = passwordByUsername;
			if (!TextUtils.isEmpty(lastLoginUserName)) {
				mAccountText.setText(lastLoginUserName);
				mAccountTypeIv.setImageResource(ResourcesUtil.getDrawableId(mCtx, "lw_ico_account_v2"));
				if (!TextUtils.isEmpty(passwordByUsername)) {
					password = passwordByUsername;
				}
			}
		} else {
			mAccountText.setText(null);
			mAccountTypeIv.setImageResource(ResourcesUtil.getDrawableId(mCtx, "lw_ico_account_v2"));
			password = "";
		}
	}

	/**
	 * Called only while popView is null, so the adapter is given a null popup and receives the
	 * real one through setPopView once it exists; the popup width matches the account row, and the
	 * focus and outside-touch settings let a tap outside close it.
	 */
	private void initPopView()
	{
		ArrayList<UserData> filterUser = getFilterUserData();//过滤用户数据
		dropDownAdapter = new LWLoginAdapter(this,mCtx, filterUser,mAccountText,rl_more,popView,mAccountTypeIv);
		ListView listView = new ListView(mCtx);
		listView.setCacheColorHint(Color.WHITE);
		listView.setFocusable(false);
		listView.setAdapter(dropDownAdapter);
		popView = new PopupWindow(listView, m_ll_userName.getWidth(),
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popView.setFocusable(true);
		popView.setOutsideTouchable(true);
		int popImg = ResourcesUtil.getDrawableId(mCtx, "lw_login_dropdown_item_bg");
		Drawable popDraw = mCtx.getResources().getDrawable(popImg);
		popView.setBackgroundDrawable(popDraw);

		dropDownAdapter.setPopView(popView);
		dropDownAdapter.notifyDataSetChanged();
	}

	/**
	 * Swaps this dialog for the first-login dialog on the MenuFirstLogin menu.
	 */
	public void gotoFirstLoginActivity()
	{
		LwFirstLoginActivity_v2.getInstance().show(MenuFirstLogin);
		dismiss();
	}
	/**
	 * Dismisses and drops the shared instance so the next getInstance builds a fresh dialog.
	 */
	public static void DestoryInstance()
	{
		if (instance != null)
		{
			instance.dismiss();
			instance = null;
		}
	}

}
