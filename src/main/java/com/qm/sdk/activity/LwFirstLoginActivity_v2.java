/*
 * Shows a first-login dialog offering account and password login, quick guest registration,
 * Facebook and Google sign-in, links to registration and password recovery, and an agreement
 * toggle. One shared instance is created lazily by getInstance and released by DestoryInstance.
 * findViewById binds the views and pre-fills saved credentials, and setListener uses those fields,
 * so it must run after findViewById. Every login path first drops rapid repeat clicks and requires
 * isAgree. Guest login requests an account, then registers a callback that shows the account-info
 * dialog and passes the returned credentials to userNameRegister.
 */
package com.qm.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qm.proxy.framework.LcwwProxyConfig;
import com.qm.proxy.framework.listener.LWListener;
import com.qm.proxy.framework.util.LWHttpUtil;
import com.qm.proxy.framework.util.ToastUtil;
import com.qm.proxy.openapi.WDSdk;
import com.qm.sdk.helper.LwGooglePlusHelper;
import com.qm.sdk.util.FastClickUtils;
import com.qm.util.base.ResourcesUtil;

import org.json.JSONObject;

public class LwFirstLoginActivity_v2 extends LWBaseDialogAct {
    /**
     * Shared dialog built from the inherited mCtx by getInstance; DestoryInstance dismisses it and
     * resets this to null, so the next getInstance builds a fresh dialog.
     */
    private static LwFirstLoginActivity_v2 instance = null;
    private EditText lw_et_account;
    private EditText lw_et_pwd;
    private LinearLayout lw_ll_agree;
    private ImageView lw_iv_agree;
    private TextView lw_tv_agree;
    private TextView lw_tv_permission;
    /**
     * Starts true and is reset to true in findViewById. The agreement image flips it. The guest,
     * Facebook, Google and account-login buttons refuse to proceed while it is false. Register and
     * password recovery ignore it.
     */
    private boolean isAgree = true;

    public LwFirstLoginActivity_v2(Context context) {
        super(context);
    }

    public LwFirstLoginActivity_v2(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The first call creates the dialog and later calls return that same object until
     * DestoryInstance clears it.
     */
    public static LwFirstLoginActivity_v2 getInstance() {
        if (instance == null) {
            synchronized (LwFirstLoginActivity_v2.class) {
                if (instance == null) {
                    instance = new LwFirstLoginActivity_v2(mCtx);
                }
            }
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The layout and title are looked up by resource name through ResourcesUtil, so renaming those
     * resources breaks this lookup at runtime.
     */
    protected void loadViewLayout() {
        // 加载主布局
        setContentView(ResourcesUtil.getLayoutId(mCtx, "lw_activity_first_login_v2"));
        setTitleMessage(ResourcesUtil.getStringId(mCtx, "lw_member_login"));
    }

    public void processLogic() {

    }

    @Override
    public void setListener() {
        /**
         * 进入本方法，说明进入了初次登陆界面
         */
        lw_tv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The content dialog is a single shared instance, so setType must come before
                // show. The agreement link uses type 1 and the permission link uses type 2.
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
                // The flag and the drawable are switched together, so the image always shows the
                // current agreement state after a tap.
                if (isAgree == true) {
                    isAgree = false;
                    lw_iv_agree.setImageResource(ResourcesUtil.getDrawableId(mCtx, "lw_agree_no"));
                } else {
                    isAgree = true;
                    lw_iv_agree.setImageResource(ResourcesUtil.getDrawableId(mCtx, "lw_agree_yes"));
                }
            }
        });
        //游客登录
        SafeSetListener("lw_ll_bottom_login_guest", new View.OnClickListener() {
            public void onClick(View v) {
                // A click that FastClickUtils reports as too fast is ignored completely, with no
                // toast.
                if (!FastClickUtils.isFastClick()) {
                    if (!isAgree) {
                        ToastUtil.showToast(mCtx, ResourcesUtil.getStringFormResouse(mCtx, "lw_agree_tips"));
                    } else {
                        // 点击游客登录
                        LWHttpUtil.getOfficialAccount((FragmentActivity) mCtx);

                        // The listener is set after the account request is sent. If the response
                        // has no "data" object, accountData is null, and the resulting exception
                        // is caught below, so nothing is shown and nothing is registered.
                        LcwwProxyConfig.setLwAccountListener(new LWListener.onLwAccountListener() {

                            @Override
                            public void onFinished(int respCode, JSONObject jsObj) {
                                try {
                                    BasicLoginLogic.setFirstRegister(false);
                                    JSONObject accountData = jsObj.optJSONObject("data");
                                    String user_name;
                                    String user_passwd;
                                    String user_email;
                                    // Missing "user", "pass" or "email" keys become empty strings.
                                    // userNameRegister then rejects an empty user or pass with a
                                    // tip.
                                    if (accountData.has("user"))
                                        user_name = accountData.optString("user");
                                    else
                                        user_name = "";

                                    if (accountData.has("pass"))
                                        user_passwd = accountData.optString("pass");
                                    else
                                        user_passwd = "";

                                    if (accountData.has("email"))
                                        user_email = accountData.optString("email");
                                    else
                                        user_email = "";
                                    // 将数据传递给账号信息
                                    LwAccountInfoActivity_v2.getInstance().setAccountInfo(user_name, user_passwd);
                                    // 显示账号信息界面
                                    LwAccountInfoActivity_v2.getInstance().show();
                                    LwAccountInfoActivity_v2.DestoryInstance();

                                    // 提示游客号申请成功
                                    ToastUtil.showMessage(mCtx, ResourcesUtil.getStringId(mCtx, "lw_quick_reg_toast"));

                                    //加入快速注册事件埋点
                                    LWHttpUtil.getEventLog("quick_register_event", null, null);

                                    // The email may be empty here. It is only forwarded to
                                    // Register and is never validated.
                                    userNameRegister(user_name, user_passwd, user_email);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        });

        // facebook登录
        SafeSetListener("lw_ll_bottom_facebook", new View.OnClickListener() {
            public void onClick(View v) {
                if (!FastClickUtils.isFastClick()) {
                    if (!isAgree) {
                        ToastUtil.showToast(mCtx, ResourcesUtil.getStringFormResouse(mCtx, "lw_agree_tips"));
                    } else {
                        // The first-register flag is cleared before the inherited facebookLogin
                        // runs, matching the guest and Google paths.
                        BasicLoginLogic.setFirstRegister(false);
                        facebookLogin((FragmentActivity) mCtx);
                    }
                }
            }
        });

        SafeSetListener("lw_tv_password_lock", new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the password recovery menu and dismisses this dialog, with no agreement or
                // fast-click check.
                LwFirstLoginActivity_v2.this.show(MenuFindPwd);
                LwFirstLoginActivity_v2.this.dismiss();
            }
        });

        // 登陆
        SafeSetListener("lw_first_login_loginbtn", new View.OnClickListener() {
            public void onClick(View v) {

                if (!FastClickUtils.isFastClick()) {
                    if (!isAgree) {
                        ToastUtil.showToast(mCtx, ResourcesUtil.getStringFormResouse(mCtx, "lw_agree_tips"));
                    } else {
                        // Input is trimmed, so an account of only spaces counts as empty. In that
                        // case the tip is both shown through LWHttpUtil and passed to
                        // showLoginMessage.
                        String userName = lw_et_account.getText().toString().trim();
                        if (TextUtils.isEmpty(userName)) {
                            String ErrCodeMsg = ResourcesUtil.getStringFormResouse(mCtx, "lw_inputaccout");
                            LWHttpUtil.showTipsforString(ErrCodeMsg);
                            showLoginMessage(ErrCodeMsg);
                        } else {
                            String pwd = lw_et_pwd.getText().toString().trim();
                            if (TextUtils.isEmpty(pwd)) {
                                String ErrCodeMsg = ResourcesUtil.getStringFormResouse(mCtx, "lw_inputpw");
                                LWHttpUtil.showTipsforString(ErrCodeMsg);
                                showLoginMessage(ErrCodeMsg);
                            } else {
                                // This request is sent only when the agreement is on and both
                                // trimmed fields are non-empty. No length check is applied here,
                                // unlike userNameRegister.
                                LWHttpUtil.login((FragmentActivity) mCtx, userName, pwd, false);
                            }
                        }
                    }
                }
            }
        });

        // 注册按钮
        SafeSetListener("lw_first_login_regbtn", new View.OnClickListener() {
            public void onClick(View v) {
                //点击注册
                LwFirstLoginActivity_v2.this.show(MenuRegistert);
                // Switches to the register menu and dismisses this dialog. Like password recovery,
                // it skips the agreement check.
                LwFirstLoginActivity_v2.this.dismiss();
            }
        });
    }

    protected void setBaseListener() {
        // super runs first so the base listeners are attached before the Google handler is added.
        // Google sign-in is started with the activity from WDSdk rather than mCtx.
        super.setBaseListener();
        // Google登录
        SafeSetListener("lw_ll_bottom_google", new View.OnClickListener() {
            public void onClick(View v) {
                if (!FastClickUtils.isFastClick()) {
                    if (!isAgree) {
                        ToastUtil.showToast(mCtx, ResourcesUtil.getStringFormResouse(mCtx, "lw_agree_tips"));
                    } else {
                        BasicLoginLogic.setFirstRegister(false);
                        LwGooglePlusHelper.initGooglePlus(WDSdk.getInstance().getActivity());
                    }
                }
            }
        });
    }

    /**
     * Checks run in this order, and the first failure shows its tip and stops: empty name, empty
     * password, name length 6 to 18, password length 6 to 16. For example, a 5-character name
     * fails with lw_accferror. An 8-character name with a 17-character password fails with
     * lw_pwferror. Nothing is trimmed here.
     */
    private void userNameRegister(String userName, String pwd, String email) {
        if (TextUtils.isEmpty(userName)) {
            String ErrCodeMsg = ResourcesUtil.getStringFormResouse(mCtx, "lw_inputaccout");
            LWHttpUtil.showTipsforString(ErrCodeMsg);
            showLoginMessage(ErrCodeMsg);
        } else {
            if (TextUtils.isEmpty(pwd)) {
                String ErrCodeMsg = ResourcesUtil.getStringFormResouse(mCtx, "lw_inputpw");
                LWHttpUtil.showTipsforString(ErrCodeMsg);
                showLoginMessage(ErrCodeMsg);
            } else {
                if ((userName.length() < 6) || (userName.length() > 18)) {
                    String ErrCodeMsg = ResourcesUtil.getStringFormResouse(mCtx, "lw_accferror");
                    LWHttpUtil.showTipsforString(ErrCodeMsg);
                    showLoginMessage(ErrCodeMsg);
                } else {

                    if ((pwd.length() < 6) || (pwd.length() > 16)) {
                        String ErrCodeMsg = ResourcesUtil.getStringFormResouse(mCtx, "lw_pwferror");
                        LWHttpUtil.showTipsforString(ErrCodeMsg);
                        showLoginMessage(ErrCodeMsg);
                    } else {
                        LWHttpUtil.Register((FragmentActivity) mCtx, userName, pwd, email);
                    }
                }
            }
        }
    }

    /**
     * Views are resolved by resource name. isAgree is forced back to true each time this runs.
     */
    protected void findViewById() {
        lw_et_account = (EditText) findViewById(ResourcesUtil.getViewID(mCtx, "lw_et_account"));
        lw_et_pwd = (EditText) findViewById(ResourcesUtil.getViewID(mCtx, "lw_et_password"));
        lw_ll_agree = (LinearLayout) findViewById(ResourcesUtil.getViewID(mCtx, "lw_ll_agree"));
        lw_iv_agree = (ImageView) findViewById(ResourcesUtil.getViewID(mCtx, "lw_iv_agree"));
        lw_tv_agree = (TextView) findViewById(ResourcesUtil.getViewID(mCtx, "lw_tv_agree"));
        lw_tv_permission = (TextView) findViewById(ResourcesUtil.getViewID(mCtx, "lw_tv_permission"));
        isAgree = true; //默认同意协议
        // 用户曾经进行过登陆操作，回填账号密码
        if (!TextUtils.isEmpty(LcwwProxyConfig.getQuhu_Account())) {
            lw_et_account.setText(LcwwProxyConfig.getQuhu_Account());
            // The cursor is placed at the trimmed length. For a saved account "player01", it goes
            // after the 8th character.
            lw_et_account.setSelection(lw_et_account.getText().toString().trim().length());
        }

        // The saved password is pre-filled only when it is non-empty. Unlike the account field,
        // its cursor is not moved.
        if (!TextUtils.isEmpty(LcwwProxyConfig.getQuhu_Password())) {
            lw_et_pwd.setText(LcwwProxyConfig.getQuhu_Password());

        }
    }

    /**
     * The dialog is dismissed before the reference is cleared, so a visible dialog is not left
     * orphaned.
     */
    public static void DestoryInstance() {
        if (null != instance) {
            instance.dismiss();
            instance = null;
        }
    }

    /**
     * 屏蔽back键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key returns false without calling super, so the default back handling never
        // runs and back cannot close this dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
