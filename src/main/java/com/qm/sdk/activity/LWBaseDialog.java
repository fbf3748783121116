/*
 * Base dialog for the SDK's account screens. It opens without a title and without cancel-by-touch,
 * sizes its window as a fraction of the display based on orientation, keeps the host activity in
 * immersive mode, and applies the SDK language when created. Two static registries track dialogs:
 * show() stores each shown dialog as the current one and in a map keyed by class name, which
 * closeAllActivity dismisses on the UI thread. show(int) opens the singleton menu dialogs and
 * records them in ObjManager, which destroyMenuDialogs drops. Validation helpers for account,
 * password and mobile formats sit beside EditText helpers for clear buttons, password masking,
 * hint size, clipboard copy and hiding the keyboard.
 */
package com.qm.sdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.qm.proxy.framework.util.AppUtil;
import com.qm.proxy.framework.util.LanguageUtil;
import com.qm.proxy.framework.util.ToastUtil;
import com.qm.proxy.framework.util.UserData;
import com.qm.proxy.openapi.WDSdk;
import com.qm.util.base.ResourcesUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LWBaseDialog extends Dialog {

	public static final int MenuFirstLogin = 0;
	public static final int MenuLogin = 1;
	public static final int MenuRegistert = 2;
	public static final int MenuFindPwd = 3;
	public static final int HIDDENDIALOG = 800;
	/**
	 * Read once, when the class is initialized, from the SDK's activity. The casts to Activity and
	 * FragmentActivity below require it to be such an activity.
	 */
	public static Context mCtx = WDSdk.getInstance().getActivity();
	/**
	 * Keyed by the concrete class name, so it holds at most one entry per subclass. Showing
	 * another instance of the same class replaces the earlier one.
	 */
	private static Map<String, Object> dialogList = new HashMap<String, Object>();
	/**
	 * Keyed by the Menu* constants, boxed as Integer. destroyMenuDialogs sets it to null, and
	 * show(int) creates it again.
	 */
	public static SortedMap<Object, LWBaseDialog> ObjManager = new TreeMap<Object, LWBaseDialog>();

	/**
	 * The last dialog whose show() ran. dismiss() here does not clear it, so it may refer to a
	 * dialog that is already closed.
	 */
	private static Dialog currentDialog = null;

	/**
	 * Used only by the landscape branch of setWindowSize. For example, a 1920x1080 display gives a
	 * width of 1152 and a height of 1026.
	 */
	public float widthScale = 0.6f;
	public float heightScale = 0.95f;

	public LWBaseDialog(Context context) {
		super(context);
		// The no-title feature is requested both on the window and through Dialog. Android
		// requires this before any content view is set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back presses and outside touches do not close the dialog, so it closes only through
		// dismiss().
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	public LWBaseDialog(Context context, int theme) {
		super(context, theme);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	private static Handler sHandler;
	/**
	 * Hides the bars on the host activity's decor view, not on this dialog's window. KitKat and
	 * later get sticky immersive fullscreen; older versions only hide the navigation bar.
	 */
	Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			int flags;
			int currentApiVersion = android.os.Build.VERSION.SDK_INT;
			if (currentApiVersion >= android.os.Build.VERSION_CODES.KITKAT) {
				flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			} else {
				flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			}
			WDSdk.getInstance().getActivity().getWindow().getDecorView().setSystemUiVisibility(flags);
		}
	};

	public void setSystemUiVisibility() {

		// The Handler binds to the calling thread's looper, so this must run on a looper thread.
		// sHandler is static and is replaced on each call, so the listener below posts through the
		// newest handler.
		sHandler = new Handler();
		sHandler.post(mHideRunnable);
		View decorView = WDSdk.getInstance().getActivity().getWindow().getDecorView();
		// Re-posts the hide whenever system UI visibility changes, so bars that the user reveals
		// are hidden again.
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				sHandler.post(mHideRunnable);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSystemUiVisibility();
		setSdkLanguage(mCtx, "default");

	}

	/**
	 * These values only take effect on a later setWindowSize() call, and only in landscape.
	 */
	public void setWindowSizeLandscape(float width, float height) {
		this.widthScale = width;
		this.heightScale = height;
	}

	/***
	 * 设置窗口大小
	 */
	public void setWindowSize() {
		Configuration mConfiguration = mCtx.getResources().getConfiguration(); // 获取设置的配置信息
		// If the orientation is neither landscape nor portrait (for example undefined), the window
		// size is left unchanged.
		int ori = mConfiguration.orientation; // 获取屏幕方向

		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			WindowManager windowManager = ((Activity) mCtx).getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.height = (int) (display.getHeight() * heightScale);
			lp.width = (int) (display.getWidth() * widthScale);
			getWindow().setAttributes(lp);

		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {

			WindowManager windowManager = ((Activity) mCtx).getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Portrait ignores the scale fields. A 1080x1920 display gives a width of 972 and a
			// height of 1152.
			lp.height = (int) (display.getHeight() * 0.6);
			lp.width = (int) (display.getWidth() * 0.9);
			getWindow().setAttributes(lp);

		}

	}

	/**
	 * The ctx parameter is not used; the language is always applied to mCtx.
	 */
	protected void setSdkLanguage(Context ctx, String language) {
		LanguageUtil.setSdkActivityLanguage(mCtx, language);
	}

	/**
	 * Precondition: ed must already have a hint, because getHint().toString() is called on it. The
	 * size applies to the whole hint and is in dip, since AbsoluteSizeSpan gets true.
	 */
	protected void setEditTextHint(EditText ed, int fontSize) {
		String hint = ed.getHint().toString();
		SpannableString spannable = new SpannableString(hint);

		AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(fontSize, true);
		spannable.setSpan(sizeSpan, 0, spannable.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannedString spannedHint = new SpannedString(spannable);
		ed.setHint(spannedHint);

	}

	protected boolean getChangeTexthint() {
		String language = LanguageUtil.getSdkLanguage();
		// The language must be non-null. Only "en" and "th" return true.
		if (language.equals("en") || language.equals("th")) {
			return true;
		}
		return false;
	}

	public boolean verificationUserInfo(String account, String password) {

		boolean verification = false;

		// The account is checked first, so when both fields are bad only the account toast
		// appears. Lengths from 6 to 50 inclusive pass; for example, "abc" fails with the account
		// message.
		if (TextUtils.isEmpty(account) || account.length() < 6 || account.length() > 50) {
			ToastUtil.showToast(mCtx, ResourcesUtil.getStringFormResouse(mCtx, "invaild_account_input"));
		} else if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 50) {
			ToastUtil.showToast(mCtx, ResourcesUtil.getStringFormResouse(mCtx, "invail_password"));
		} else {
			verification = true;
		}

		return verification;
	}

	public void show(int menu) {
		// Rebuilds the map after destroyMenuDialogs has set it to null.
		if (ObjManager == null) {
			ObjManager = new TreeMap<Object, LWBaseDialog>();
		}
		switch (menu) {
		case MenuFirstLogin:
			// Each case shows its singleton only when it is not already visible. It records the
			// singleton under the boxed menu key either way. An unknown menu value does nothing.
			if (!LwFirstLoginActivity_v2.getInstance().isShowing()) {
				LwFirstLoginActivity_v2.getInstance().show();
			}
			ObjManager.put(menu, LwFirstLoginActivity_v2.getInstance());
			break;
		case MenuLogin:
			if (!LwLoginActivity_v2.getInstance().isShowing()) {
				LwLoginActivity_v2.getInstance().show();
			}
			ObjManager.put(menu, LwLoginActivity_v2.getInstance());

			break;
		case MenuRegistert:
			if (!LwRegisterActivity_v2.getInstance().isShowing()) {
				LwRegisterActivity_v2.getInstance().show();
			}
			ObjManager.put(menu, LwRegisterActivity_v2.getInstance());

			break;
		case MenuFindPwd:
			if (!LwFindPasswordActivity_v2.getInstance().isShowing()) {
				LwFindPasswordActivity_v2.getInstance().show();
			}
			ObjManager.put(menu, LwFindPasswordActivity_v2.getInstance());
			break;

		default:
			break;
		}
	}

	public static void destroyMenuDialogs() {

		// Runs only when the map exists, so a second call does nothing until show(int) runs again.
		// The dialogs are not dismissed here, only unlinked.
		if (ObjManager != null) {
			Set<Map.Entry<Object, LWBaseDialog>> d = ObjManager.entrySet();
			Iterator<Map.Entry<Object, LWBaseDialog>> iterator = d.iterator();
			while (iterator.hasNext()) {
				Map.Entry<Object, LWBaseDialog> next = iterator.next();
				next.setValue(null);
			}
			ObjManager = null;

			// Releases the four menu singletons after the map has let go of them.
			LwLoginActivity_v2.DestoryInstance();
			LwRegisterActivity_v2.DestoryInstance();
			LwFindPasswordActivity_v2.DestoryInstance();
			LwFirstLoginActivity_v2.DestoryInstance();
		}
	}

	@Override
	public void show() {
		super.show();
		// Runs after super.show(), so tracking happens only once the dialog has been shown without
		// throwing.
		currentDialog = this;
		dialogList.put(getClass().getName(), this);
	}

	public static Dialog getCurrentDialog() {
		return currentDialog;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public static void closeAllActivity() {
		((FragmentActivity) mCtx).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialogList != null && !dialogList.isEmpty()) {
					Set<Map.Entry<String, Object>> ds = dialogList.entrySet();
					for (Map.Entry<String, Object> d : ds) {
						if (((Dialog) d.getValue()).isShowing()) {
							((Dialog) d.getValue()).dismiss();
						}
					}
					// Clearing the map means a dialog is tracked again only when it is next shown.
					dialogList.clear();

				}
			}
		});
	}

	protected String getPassport() {
		UserData userData = AppUtil.getUserData();

		// Returns "" when there is no user data or no passport, never null.
		return userData != null && userData.getPassport() != null ? userData.getPassport() : "";
	}

	protected String getPassword() {
		UserData userData = AppUtil.getUserData();

		// Same fallback as getPassport: "" when either the data or the password is missing.
		return userData != null && userData.getPassword() != null ? userData.getPassword() : "";
	}

	protected void hideSoftInput(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		View currentFocus = getCurrentFocus();
		if (null != currentFocus) {
			imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On ACTION_DOWN, the keyboard is hidden when the focused view is an EditText and the
		// touch lands outside it. Normal dispatch follows either way.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// Events other than down go to the window first and fall back to onTouchEvent when the
		// window does not consume them.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// The bounds are strict, so a touch exactly on an edge counts as outside. For an
			// EditText at left 100 and top 200, sized 300x80, only 100<x<400 and 200<y<280 keep
			// the keyboard open.
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	protected boolean isUserNameCorrect(String userName) {
		boolean isCorrect = false;
		if (!TextUtils.isEmpty(userName)) {
			Pattern pattern1 = Pattern.compile("^[0-9a-zA-Z]{6,20}$");
			Matcher match1 = pattern1.matcher(userName);
			Pattern pattern2 = Pattern.compile("^[0-9]*$");
			Matcher match2 = pattern2.matcher(userName);
			// Requires 6 to 20 letters or digits, and not all digits. So "abc123" passes, while
			// "123456" and "abc_12" fail.
			if (match1.find() && !match2.find()) {
				isCorrect = true;
			}
		} // end outer if
		return isCorrect;
	}

	protected boolean isMobileAccount(String userName) {
		boolean isMobileAccount = false;
		if (!TextUtils.isEmpty(userName)) {
			// True for any non-empty string of only digits, whatever its length.
			Pattern pattern2 = Pattern.compile("^[0-9]*$");
			Matcher match2 = pattern2.matcher(userName);
			if (match2.find()) {
				isMobileAccount = true;
			}
		} // end outer if
		return isMobileAccount;
	}

	protected boolean isMobileNumCorrect(String mobileNum) {
		boolean isNumCorrect = false;
		if (!TextUtils.isEmpty(mobileNum)) {
			// Exactly 11 digits with a leading '1'. For example, "12345678901" passes and
			// "1234567890" fails.
			Pattern pattern = Pattern.compile("^[1][\\d]{10}$");
			Matcher matcher = pattern.matcher(mobileNum);
			if (matcher.find()) {
				isNumCorrect = true;
			}
		}
		return isNumCorrect;
	}

	protected void setEditTextWithDelete(final EditText et, final ImageView iv) {
		// The clear icon starts hidden. It shows only while the field is focused, enabled, and not
		// blank after trimming.
		iv.setVisibility(View.GONE);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which hides the icon again.
				et.setText(null);
			}
		});

		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if ((et.getText().toString().trim().equals("")) || !(et.isEnabled()) || !(et.hasFocus())) {
					iv.setVisibility(View.GONE);
				} else {
					iv.setVisibility(View.VISIBLE);
				}
			}
		});

		// This replaces any focus listener already set on et.
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String inputStr = et.getText().toString().trim();
				if (!hasFocus || inputStr.equals("") || !et.isEnabled()) {
					iv.setVisibility(View.GONE);
				} else {
					iv.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	protected void setPasswordTransformat(final EditText et, final ImageView iv, final String see,
			final String noSee) {
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching to plain text shows the "see" icon; switching back to masked shows the
				// "noSee" icon. The cursor moves to the trimmed length, which puts it before any
				// trailing spaces.
				if (et.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
					et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					et.setSelection(et.getText().toString().trim().length());

					iv.setImageResource(ResourcesUtil.getDrawableId(mCtx, see));

				} else {
					et.setTransformationMethod(PasswordTransformationMethod.getInstance());
					et.setSelection(et.getText().toString().trim().length());
					iv.setImageResource(ResourcesUtil.getDrawableId(mCtx, noSee));
				}
			}
		});

		// The first state is flipped from the current one, so a field that is masked when passed
		// in starts out showing its text.
		if (et.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
			et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			iv.setImageResource(ResourcesUtil.getDrawableId(mCtx, see));
		} else {
			et.setTransformationMethod(PasswordTransformationMethod.getInstance());
			iv.setImageResource(ResourcesUtil.getDrawableId(mCtx, noSee));
		}

	}

	public boolean copy2clipboard(String copyStr, String Tips) {
		// Returns false for null or empty input and when any exception is thrown. Returns true
		// only after the clip has been set and the toast shown.
		if (copyStr == null || copyStr.equals("")) {
			return false;
		} else {
			try {
				ClipboardManager cmb = (ClipboardManager) mCtx.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setPrimaryClip(ClipData.newPlainText("Label", copyStr));
				Toast.makeText(mCtx, Tips + "已复制到剪贴板!", Toast.LENGTH_LONG).show();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
