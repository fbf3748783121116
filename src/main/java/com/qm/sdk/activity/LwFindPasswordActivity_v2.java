/*
 * A dialog for recovering a password from an account name and an email address. Tapping the find
 * button checks the trimmed inputs in order: account not empty, email not empty, then email
 * format. The first failing check shows a message; if all pass, a ForgetPassword request is sent.
 * The result comes back through a listener that setListener registers with LcwwProxyConfig. Code 1
 * switches to MenuLogin and closes this dialog, while ACCOUNTNOBIND shows a tip dialog whose
 * button closes it. The back icon returns to MenuFirstLogin.
 */
package com.qm.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.qm.proxy.framework.LcwwProxyConfig;
import com.qm.proxy.framework.listener.LWListener;
import com.qm.proxy.framework.recharge.LcwwSdkGameDialogHelper;
import com.qm.proxy.framework.recharge.LcwwTipsAlertDailog;
import com.qm.proxy.framework.util.LWHttpApi;
import com.qm.proxy.framework.util.LWHttpUtil;
import com.qm.proxy.framework.util.VerifyUtil;
import com.qm.proxy.openapi.WDSdk;
import com.qm.sdk.util.FastClickUtils;
import com.qm.util.base.ResourcesUtil;

import org.json.JSONObject;

public class LwFindPasswordActivity_v2 extends LWBaseDialogAct {

    private ImageView lw_iv_account_delete;
    private ImageView lw_iv_email_delete;
    private EditText lw_et_account, lw_et_email;

    private static LwFindPasswordActivity_v2 instance = null;

    /**
     * Builds the dialog with mCtx on the first call. dismiss does not clear the instance here;
     * only DestoryInstance does.
     */
    public static LwFindPasswordActivity_v2 getInstance() {
        if (instance == null) {
            synchronized (LwFindPasswordActivity_v2.class) {
                if (instance == null)
                    instance = new LwFindPasswordActivity_v2(mCtx);
            }
        }
        return instance;
    }

    public LwFindPasswordActivity_v2(Context context) {
        super(context);
    }

    public LwFindPasswordActivity_v2(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(ResourcesUtil.getLayoutId(mCtx, "lw_activity_find_password_v2"));
        showBackBtn(true);
    }

    @Override
    protected void findViewById() {
        setTitleMessage(ResourcesUtil.getStringId(mCtx, "lw_find_password"));
        lw_et_account = (EditText) findViewById(ResourcesUtil.getViewID(mCtx, "lw_et_account"));
        lw_et_email = (EditText) findViewById(ResourcesUtil.getViewID(mCtx, "lw_et_email"));
        lw_iv_account_delete = (ImageView) findViewById(ResourcesUtil.getViewID(mCtx, "lw_iv_account_delete"));
        lw_iv_email_delete = (ImageView) findViewById(ResourcesUtil.getViewID(mCtx, "lw_iv_email_delete"));
        // Both inputs get the special hints only when getChangeTexthint is true.
        if (getChangeTexthint()) {
            setEditTextHint(lw_et_account, 11);
            setEditTextHint(lw_et_email, 11);
        }
    }

    @Override
    public void setListener() {
        // Links each input to its delete icon.
        setEditTextWithDelete(lw_et_account, lw_iv_account_delete);
        setEditTextWithDelete(lw_et_email, lw_iv_email_delete);
        SafeSetListener("lw_btn_find", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that FastClickUtils reports as too quick are ignored, so one rapid double
                // tap sends only one request.
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                // Both values are trimmed, so an input made only of spaces counts as empty.
                String username = lw_et_account.getText().toString().trim();
                String email = lw_et_email.getText().toString().trim();
                // The checks stop at the first failure. Each failure passes the same message to
                // LWHttpUtil.showTipsforString and to showLoginMessage, then returns without
                // sending a request. For example, account " bob " with an empty email fails at the
                // second check.
                if (TextUtils.isEmpty(username)) {
                    String ErrCodeMsg = ResourcesUtil.getStringFormResouse(mCtx, "lw_inputaccout");
                    LWHttpUtil.showTipsforString(ErrCodeMsg);
                    showLoginMessage(ErrCodeMsg);
                    return;
                } else if (TextUtils.isEmpty(email)) {
                    String ErrCodeMsg = ResourcesUtil.getStringFormResouse(mCtx, "lw_inputeregmail");
                    LWHttpUtil.showTipsforString(ErrCodeMsg);
                    showLoginMessage(ErrCodeMsg);
                    return;
                }
                else if (!VerifyUtil.isEmail(email)) {
                    String ErrCodeMsg = ResourcesUtil.getStringFormResouse(mCtx, "lw_emailformaterro");
                    LWHttpUtil.showTipsforString(ErrCodeMsg);
                    showLoginMessage(ErrCodeMsg);
                    return;
                }
                // mCtx is cast to FragmentActivity for the request; if it is any other kind of
                // Context, the cast throws ClassCastException.
                LWHttpUtil.ForgetPassword((FragmentActivity) mCtx, username, email);
            }
        });
        // The outcome of the request arrives in this callback, not as a return value of
        // ForgetPassword.
        LcwwProxyConfig.setForgetAccountListener(new LWListener.onForgetAccountListener() {

            @Override
            public void onFinished(int code, JSONObject jsobj) {
                // Only code 1 and ACCOUNTNOBIND are handled; any other code leaves the dialog open
                // with no message.
                if (code == 1) {
                    // The login menu is shown before this dialog is dismissed.
                    show(MenuLogin);
                    dismiss();

                } else if (code == LWHttpApi.ACCOUNTNOBIND) {
                    // The tip dialog is created on the base mCtx, while its text is read through
                    // the SDK activity. Its OK button closes this dialog.
                    LcwwSdkGameDialogHelper.createTipsDialog(LWBaseDialog.mCtx, ResourcesUtil.getStringFormResouse(WDSdk.getInstance().getActivity(), "lw_findpw_email_error_tips"), ResourcesUtil.getStringFormResouse(WDSdk.getInstance().getActivity(), "lw_tips_button_ok"), new LcwwTipsAlertDailog.TipsDialogListener() {

                        @Override
                        public void onclick() {
                            dismiss();
                        }
                    });
                }
            }
        });

    }

    @Override
    protected void setBaseListener() {
        super.setBaseListener();
        SafeSetListener("lw_iv_back", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps that come too quickly, then shows MenuFirstLogin and closes this
                // dialog.
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                show(MenuFirstLogin);
                dismiss();
            }
        });
    }

    public void onClick(View v) {

    }

    @Override
    public void processLogic() {

    }

    /**
     * Dismisses the dialog, then clears the reference so the next getInstance builds a new dialog.
     */
    public static void DestoryInstance() {
        if (instance != null) {
            instance.dismiss();
            instance = null;
        }
    }

}
