/*
 * Shows an account registration dialog that collects a user name and password, requires the
 * agreement box to be ticked, checks the input and then calls LWHttpUtil.Register. The base
 * dialog's hooks load the layout, bind views with agreement reset to ticked, wire the click
 * handlers, and attach a delete icon to the name field. The terms and permission links open the
 * shared content dialog. One shared instance comes from getInstance and is released by
 * DestoryInstance.
 */
package com.qm.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qm.proxy.framework.util.LWHttpUtil;
import com.qm.proxy.framework.util.ToastUtil;
import com.qm.sdk.util.FastClickUtils;
import com.qm.util.base.ResourcesUtil;

public class LwRegisterActivity_v2 extends LWBaseDialogAct
{
	private EditText lw_et_account;
	private EditText lw_et_pwd;
	private ImageView lw_iv_account_delete;
	private LinearLayout lw_ll_agree;
	private ImageView lw_iv_agree;
	private TextView lw_tv_agree;
	private TextView lw_tv_permission;
	/**
	 * Toggled by the agreement icon; while false the register button only shows a toast.
	 */
	private boolean isAgree = true;

	public LwRegisterActivity_v2(Context context)
	{
		super(context);
	}

	public LwRegisterActivity_v2(Context context, int themeResId)
	{
		super(context, themeResId);
	}

	/**
	 * Built lazily from the shared mCtx and reused until DestoryInstance clears it.
	 */
	private static LwRegisterActivity_v2 instance = null;

	public static LwRegisterActivity_v2 getInstance()
	{

		if (instance == null)
		{
			synchronized (LwRegisterActivity_v2.class)
			{
				if (instance == null)
					instance = new LwRegisterActivity_v2(mCtx);
			}
		}

		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setListener()
	{
		// The cursor is hidden when views are bound and appears only after the field is tapped.
		lw_et_account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lw_et_account.setCursorVisible(true);
			}
		});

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

		SafeSetListener("lw_btn_register", new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (!FastClickUtils.isFastClick())
				{
					if (!isAgree) {
						ToastUtil.showToast(mCtx, ResourcesUtil.getStringFormResouse(mCtx, "lw_agree_tips"));
					} else {
						// Cleared on every register attempt that passes the agreement check,
						// before the input is validated.
						BasicLoginLogic.setFirstRegister(false);
						String userName = lw_et_account.getText().toString().trim();
						String pwd = lw_et_pwd.getText().toString().trim();
						// Registration from this screen always sends an empty email.
						userNameRegister(userName, pwd, "");
					}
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
	protected void loadViewLayout()
	{
		setContentView(ResourcesUtil.getLayoutId(mCtx, "lw_activity_account_register_v2"));
		setTitleMessage(ResourcesUtil.getStringId(mCtx, "lw_register_titile"));
		showBackBtn(true);
	}

	@Override
	protected void findViewById()
	{
		lw_et_account = (EditText) findViewById(ResourcesUtil.getViewID(mCtx, "lw_et_account"));
		lw_et_account.setCursorVisible(false);
		lw_et_pwd = (EditText) findViewById(ResourcesUtil.getViewID(mCtx, "lw_et_password"));
		lw_iv_account_delete = (ImageView) findViewById(ResourcesUtil.getViewID(mCtx, "lw_iv_account_delete"));

		lw_ll_agree = (LinearLayout) findViewById(ResourcesUtil.getViewID(mCtx, "lw_ll_agree"));
		lw_iv_agree = (ImageView) findViewById(ResourcesUtil.getViewID(mCtx, "lw_iv_agree"));
		lw_tv_agree = (TextView) findViewById(ResourcesUtil.getViewID(mCtx, "lw_tv_agree"));
		lw_tv_permission = (TextView) findViewById(ResourcesUtil.getViewID(mCtx, "lw_tv_permission"));

		isAgree = true;
		lw_iv_agree.setImageResource(ResourcesUtil.getDrawableId(mCtx, "lw_agree_yes"));

		// Hints are changed only when the base class says so; both fields receive the same
		// argument.
		if (getChangeTexthint())
		{
			setEditTextHint(lw_et_account, 11);
			setEditTextHint(lw_et_pwd, 11);
		}
	}

	@Override
	public void processLogic()
	{
		// Pairs the name field with its delete icon.
		setEditTextWithDelete(lw_et_account, lw_iv_account_delete);
	}

	/**
	 * Checks in order: empty name, empty password, name length 6 to 18, password length 6 to 16,
	 * all on trimmed text; the first failure shows its message twice, through
	 * LWHttpUtil.showTipsforString and showLoginMessage, and stops. For example, the name "abc"
	 * with the password "secret12" fails the name length check because 3 is below 6.
	 */
	private void userNameRegister(String userName, String pwd, String email)
	{
		if (TextUtils.isEmpty(userName))
		{
			String ErrCodeMsg = ResourcesUtil.getStringFormResouse(mCtx, "lw_inputaccout");
			LWHttpUtil.showTipsforString(ErrCodeMsg);
			showLoginMessage(ErrCodeMsg);
		} else if (TextUtils.isEmpty(pwd))
		{
			String ErrCodeMsg = ResourcesUtil.getStringFormResouse(mCtx, "lw_inputpw");
			LWHttpUtil.showTipsforString(ErrCodeMsg);
			showLoginMessage(ErrCodeMsg);
		} else if (userName.length() < 6 || userName.length() > 18)
		{
			String ErrCodeMsg = ResourcesUtil.getStringFormResouse(mCtx, "lw_accferror");
			LWHttpUtil.showTipsforString(ErrCodeMsg);
			showLoginMessage(ErrCodeMsg);
		} else if (pwd.length() < 6 || pwd.length() > 16)
		{
			String ErrCodeMsg = ResourcesUtil.getStringFormResouse(mCtx, "lw_pwferror");
			LWHttpUtil.showTipsforString(ErrCodeMsg);
			showLoginMessage(ErrCodeMsg);
		} else
		{
			LWHttpUtil.Register((FragmentActivity) mCtx, userName, pwd, email);
		}
	}

	/**
	 * Dismisses and drops the shared instance so the next getInstance builds a fresh dialog with
	 * empty fields.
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
