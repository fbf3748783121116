/*
 * Connects the game's WDSdk facade to the LCWWPlatform account service and to Google Play billing.
 * Every outcome reaches the game as a numeric code plus JSON through WDSdk's result callback. One
 * lazily built instance keeps the activity captured in initChannelSDK and the uid and account from
 * the last successful login, which logout sends back. Payment runs in stages: pay requests a
 * server order, the order listener puts the order id into the parameters and restores pending
 * Google purchases, and only then does googlePay start the purchase that googlePayListener
 * reports. The host activity must forward its lifecycle, intents, activity results and key presses
 * here.
 */
package com.qm.game.lw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.android.billingclient.api.Purchase;
import com.qm.proxy.framework.LcwwProxyConfig;
import com.qm.proxy.framework.bean.WDPayParam;
import com.qm.proxy.framework.global.FBOpenApi;
import com.qm.proxy.framework.global.GoogleInterface;
import com.qm.proxy.framework.global.GoogleOpenApi;
import com.qm.proxy.framework.listener.LWListener;
import com.qm.proxy.framework.recharge.AppProgressDialog;
import com.qm.proxy.framework.recharge.wap.CustomerServiceActivity;
import com.qm.proxy.framework.recharge.wap.LcwwOrderId;
import com.qm.proxy.framework.util.LWHttpUtil;
import com.qm.proxy.framework.util.ProgressBarUtil;
import com.qm.proxy.framework.util.StringUtil;
import com.qm.proxy.openapi.WDSdk;
import com.qm.sdk.LCWWPlatform;
import com.qm.sdk.LCWWResultCode;
import com.qm.sdk.activity.LWBaseDialog;
import com.qm.sdk.activity.LwFirstLoginActivity_v2;
import com.qm.sdk.activity.LwLoginActivity_v2;
import com.qm.sdk.helper.LwGooglePlusHelper;
import com.qm.sdk.listener.LccwCallBack;
import com.qm.sdk.result.LcwwBaseResult;
import com.qm.sdk.result.LcwwLoginResult;
import com.qm.sdk.service.LcwwMessageService;
import com.qm.util.base.LWLogUtil;
import com.qm.util.base.ResourcesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LCWWSDK {
	private static LCWWSDK instance;
	/**
	 * Set only by initChannelSDK. login, logout, googlePay and the back-key dialog all use it, so
	 * initChannelSDK must run first; googlePay does nothing while this is null.
	 */
	private FragmentActivity mActivity;
	/**
	 * Filled from a successful login's user info and sent back in the logout payload. It stays
	 * empty until a login success carries user info, and logout does not clear it.
	 */
	private String mUid = "";
	private String mAccount = "";
	private String mToken = "";
	private String TAG = LCWWSDK.class.getSimpleName();
	/**
	 * The same object the caller passed to pay, so the order id the listener writes here is also
	 * visible through the param reference handed on to googlePayRestoreOrderId.
	 */
	private WDPayParam mParam = null;

	private LCWWSDK() {
	}

	public static LCWWSDK getInstance() {
		if (instance == null) {
			instance = new LCWWSDK();
		}
		return instance;
	}

	// android平台初始化
	public void attachBaseContext(Context base) {

	}

	public void applicationOnCreate(Context appContext) {
		// Sets up push with the application context; startPush in login and onResume and stopPush
		// in onStop rely on this having run.
		LcwwMessageService.getInstance().initPush(appContext);
	}

	public void init() {

	}

	// channelSDK的初始化
	public void initChannelSDK() {
		mActivity = WDSdk.getInstance().getActivity();
		try {
			boolean isDebug = LcwwProxyConfig.isDebugMode();
			LWLogUtil.d("isDebug :" + isDebug);
			LCWWPlatform.getInstance().initSDK(mActivity);
			// Binds Google billing once at start-up with the shared purchase and restore
			// listeners. On status 1 it restores purchases with a null product id, rather than the
			// specific id that googlePayRestoreOrderId passes.
			GoogleOpenApi.getInstance().initGooglePaySdk(mActivity, new GoogleInterface.OnGoogleInitListener() {
				@Override
				public void onGoogleInitFinished(int status, String msg) {
					Log.e(TAG, msg);
					if (status == 1) {
						GoogleOpenApi.getInstance().googleRestoreOrderId(null);
					}
				}
			}, googlePayListener, mRestoreOrderListener);
			FBOpenApi.getInstance().initSdk(mActivity);
		} catch (Exception e) {
		}
	}

	// 登录逻辑处理
	private void handleLoginLogic(LcwwLoginResult result) {
		// Runs for every login outcome. The progress bar is hidden and logout mode cleared before
		// the code is examined, so a failure or an unknown code resets them as well.
		ProgressBarUtil.hideProgressBar(WDSdk.getInstance().getActivity());
		LcwwProxyConfig.setLogoutMode(false);
		int code = result.getCode();
		switch (code) {
		case LCWWResultCode.FAILURE:
			WDSdk.getInstance().getResultCallback().onResult(4, StringUtil.toJSON("{msg:'登录失败'}"));
			break;
		case LCWWResultCode.SUCCESS:
			// Login state and the remembered uid and account change only when user info is
			// present, but code 3 is sent even when that user info is null.
			LWBaseDialog.destroyMenuDialogs();
			JSONObject jsObj = result.getUserInfo();
			if (jsObj != null) {
				LcwwProxyConfig.setLoginState(true);
				mUid = jsObj.optString("uid");
				mAccount = jsObj.optString("account");
			}
			WDSdk.getInstance().reportLoginSuc();

			LcwwMessageService.getInstance().startPush();
			WDSdk.getInstance().getResultCallback().onResult(3, result.getUserInfo());
			break;
		default:
			// For any other code, the login dialog is swapped for the first-login menu only if it
			// is the dialog on screen, compared by simple class name. Nothing is reported to the
			// game in this branch.
			if (LWBaseDialog.getCurrentDialog() != null && LWBaseDialog.getCurrentDialog().getClass().getSimpleName()
					.equals(LwLoginActivity_v2.getInstance().getClass().getSimpleName())) {
				LWBaseDialog.getCurrentDialog().dismiss();
				LwFirstLoginActivity_v2.getInstance().show(LWBaseDialog.MenuFirstLogin);
			}
			break;
		}
	}

	// 登录
	public void login() {
		LCWWPlatform.getInstance().login(mActivity, new LccwCallBack<LcwwLoginResult>() {
			@Override
			public void onCallback(LcwwLoginResult result) {
				handleLoginLogic(result);
			}
		});
	}

	// 账号注销
	public void logout() {
		LCWWPlatform.getInstance().logout(mActivity, new LccwCallBack<LcwwBaseResult>() {
			@Override
			public void onCallback(LcwwBaseResult result) {
				int code = result.getCode();
				switch (code) {
				case LCWWResultCode.FAILURE:
					WDSdk.getInstance().getResultCallback().onResult(8,
							StringUtil.toJSON("{msg:'注销失败'}"));
					break;
				case LCWWResultCode.SUCCESS:
					// On success, login state is cleared and logout mode is set before code 7
					// carries the remembered uid and account.
					LcwwProxyConfig.setLoginState(false);
					LcwwProxyConfig.setLogoutMode(true);
					JSONObject js = new JSONObject();
					try {
						js.put("uid", mUid);
						js.put("account", mAccount);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					WDSdk.getInstance().getResultCallback().onResult(7, js);

					// For games whose type is exactly "h5", login starts again right after the
					// logout report.
					if (LcwwProxyConfig.getGametype().equals("h5")) {
						login();
					}
						break;
					default:
						break;
				}
			}
		});
	}

	/**
	 *
	 * 接收钱包的返回信息
	 *
	 */
	public void reciveWalllet(Intent intent) {
		int walletcode;
		String walletmsg;

		if (intent == null)
			return;

		Bundle bun = intent.getExtras();

		if (intent == null || bun == null)
			return;

		// Missing keys default to code 0 and an empty message. Code 0 falls to the default branch,
		// so such an intent is dropped without a report.
		walletcode = bun.getInt("walletcode", 0);
		walletmsg = bun.getString("walletmsg", "");

		switch (walletcode) {
		// Only code 9 calls reportPaySuc before forwarding the message. Code 11 is only forwarded,
		// and any other code is ignored.
		case 9:
			WDSdk.getInstance().reportPaySuc();
			WDSdk.getInstance().getResultCallback().onResult(9, StringUtil.toJSON(walletmsg));
			break;
		case 11:
			WDSdk.getInstance().getResultCallback().onResult(11, StringUtil.toJSON(walletmsg));
			break;
		default:
			break;
		}
	}

	// 支付
	public void pay(final Activity act, final WDPayParam param) {
		// Without user data the payment is dropped and login starts instead, so the game must call
		// pay again after logging in.
		if (WDSdk.getInstance().getUserData() == null) {
			login();
		} else {
			this.mParam = param;
			// The listener is registered before LWHttpUtil.getOrder is called further down.
			LcwwProxyConfig.setOrderListener(new LWListener.onOrderListener() {
				@Override
				public void onFinished(int code, JSONObject jsobj) {
					AppProgressDialog.closeSecDialog();
					// When code is 1, the server's order id and the config's game id, secret key
					// and orientation go into mParam. The partner value defaults to 1, and both
					// branches go to Google Play. Any other code reports 11.
					if (1 == code) {
						String orderid = jsobj.optString("orderid", "");
						mParam.setOrderID(orderid);
						String product_id = jsobj.optString("product_id", "");
						mParam.setGameId(LcwwProxyConfig.getGameId());
						mParam.setGameKey(LcwwProxyConfig.getSecretKey());
						mParam.setOrientation(LcwwProxyConfig.getOrientation());
						int partner = jsobj.optInt("partner", 1);
						switch (partner) {
						case 1: // google支付
							getInstance().googlePayRestoreOrderId(act, product_id, param);
							break;
						default:
							getInstance().googlePayRestoreOrderId(act, product_id, param);
							break;
						}
					} else {
						try {
							LWLogUtil.d("获取订单失败---code: " + code);
							WDSdk.getInstance().getResultCallback().onResult(11,
									new JSONObject("{\"msg\":\"获取订单失败\"}"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
			// Every order sent from here uses pay way "2" and pay channel "1".
			mParam.setPayWay("2");
			mParam.setPayChannel("1");

			if (WDSdk.getInstance().getUserData() != null) {
				mParam.setUid(WDSdk.getInstance().getUserData().getUid());
				LWHttpUtil.getOrder(mActivity, mParam.getUid(), WDSdk.getInstance().getOnEnterRoleInfo(), mParam);
				// This progress dialog stays open until the order listener closes it, whatever the
				// order code.
				AppProgressDialog.showSecDialog(WDSdk.getInstance().getActivity());
			}
		}
	}

	// 生命周期与activity回调
	public void onResume() {
		// Starts push again, which onStop stops, and re-checks stored order ids each time the
		// activity resumes.
		LcwwMessageService.getInstance().startPush();
		FBOpenApi.getInstance().onResume();
		LcwwOrderId.checkOderIdStatus(); // 检测订单
		
	}

	public void onRestart() {
	}

	public void onStart() {
		LwGooglePlusHelper.initGooglePlusOnstart();
		FBOpenApi.getInstance().onStart();
	}

	public void onPause() {
		FBOpenApi.getInstance().onPause();
	}

	public void onStop() {
		LcwwMessageService.getInstance().stopPush();
		LwGooglePlusHelper.initGooglePlusOnstop();
		FBOpenApi.getInstance().onStop();
	}

	public void onDestroy() {
		GoogleOpenApi.getInstance().onDestroy();
		FBOpenApi.getInstance().onDestroy();
	}

	public void onNewIntent(Intent newIntent) {
		reciveWalllet(newIntent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LWLogUtil.i("requestCode==" + requestCode + ",resultCode==" + resultCode + ",data==" + data);
		// Only the Google sign-in result is filtered by request code. The Facebook, billing and
		// customer-service handlers receive every result.
		if (requestCode == LwGooglePlusHelper.RC_SIGN_IN) {
			LwGooglePlusHelper.handleSignInResult(data);
		}
		FBOpenApi.getInstance().onActivityResult(requestCode, resultCode, data);
		GoogleOpenApi.getInstance().onActivityResult(requestCode, resultCode, data);
		if(WDSdk.getInstance().getActivity()!=null){
			CustomerServiceActivity.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	// -------------------------------------google
	// Pay-------------------------------------
	// 充值监听
	private GoogleInterface.OnGooglePayListener googlePayListener = new GoogleInterface.OnGooglePayListener() {
		@Override
		public void onGooglePayFinished(int status, Purchase info) { // 充值状态
			if (status == 1 && info != null) {
				LWLogUtil.d(info.getOriginalJson().toString());
				String uid = "";
				String server_id = "";
				String orderid = "";
				String roleid = "";
				try {
					JSONObject extend = new JSONObject(info.getDeveloperPayload());
					uid = extend.optString("uid");
					orderid = extend.optString("orderid");
					server_id = extend.optString("serverid");
					roleid = extend.optString("roleid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				JSONObject jsObj = new JSONObject();
				try {
					jsObj.put("uid", uid);
					jsObj.put("orderid", orderid);
					jsObj.put("server_id", server_id);
					jsObj.put("roleid", roleid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				WDSdk.getInstance().reportPaySuc();
				WDSdk.getInstance().getResultCallback().onResult(9, jsObj);
			} else {
				WDSdk.getInstance().getResultCallback().onResult(11,
						StringUtil.toJSON("{msg:'支付失败'}"));
			}
		}
	};

	// 恢复订单
	private GoogleInterface.OnGoogleRestoreOrderListener mRestoreOrderListener = new GoogleInterface.OnGoogleRestoreOrderListener() {
		@Override
		public void onGoogleRestoreOrderFinished(int status, String msg) {
			LWLogUtil.d("GoogleRestoreOrder " + msg);
			GoogleOpenApi.getInstance().isOrderCheck(false);
		}
	};
	// googlePay
	public void googlePayRestoreOrderId(final Activity act, final String goodsId, final WDPayParam param) {
		// Does nothing and reports nothing when the activity is null or the product id is empty.
		// Otherwise it rebinds billing with a one-off restore listener. After init status 1 it
		// restores this product's purchases, and when restoring finishes, whatever its status, it
		// calls googlePay, so the new purchase follows the restore.
		if (act != null && !TextUtils.isEmpty(goodsId)) {
			GoogleOpenApi.getInstance().initGooglePaySdk(act, new GoogleInterface.OnGoogleInitListener() {
				@Override
				public void onGoogleInitFinished(int status, String msg) {
					Log.e(TAG, msg);
					if (status == 1) {
						GoogleOpenApi.getInstance().googleRestoreOrderId(goodsId);
					}
				}
			}, googlePayListener, new GoogleInterface.OnGoogleRestoreOrderListener() {
				@Override
				public void onGoogleRestoreOrderFinished(int status, String msg) {
					LWLogUtil.d("GooglePayRestoreOrder: " + msg);
					GoogleOpenApi.getInstance().isOrderCheck(false);
					googlePay(act, goodsId,param);
				}
			});
		}
	}


	// google Pay
	public void googlePay(final Activity act, final String goodsId, final WDPayParam param) {
		// The check is on mActivity, but billing binds to the act argument. On init code 1 the
		// purchase starts and its outcome goes to googlePayListener; otherwise code 11 is
		// reported.
		if (mActivity != null) {
			GoogleOpenApi.getInstance().initGooglePaySdk(act, new GoogleInterface.OnGoogleInitListener() {
				@Override
				public void onGoogleInitFinished(int resultCode, String msg) {
					Log.e(TAG, msg);
					if (resultCode == 1) {
						GoogleOpenApi.getInstance().googlePay(goodsId, param);
					} else {
						try {
							LWLogUtil.d("Google Pay初始化失败---resultCode: " + resultCode);
							WDSdk.getInstance().getResultCallback().onResult(11,
									new JSONObject("{\"msg\":\"Google Pay初始化失败\"}"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}, googlePayListener, mRestoreOrderListener);
		}
	}

	/**
	 * Passes the price result to whichever listener goodsIdGetSkuDetail last stored in
	 * LcwwProxyConfig.
	 */
	private GoogleInterface.OnGoogleGetPriceListener mGetPriceListener =  new GoogleInterface.OnGoogleGetPriceListener() {
		@Override
		public void onGoogleGetPriceFinished(int code, String jsonStr) {
			LWLogUtil.d("goodsIdGetSkuDetail Finished => resultCode: " + code);
			LcwwProxyConfig.getGoodsIdGetSkuDetailListener().onFinished(code, jsonStr);
		}
	};
	
	// 查询价格
	public void goodsIdGetSkuDetail(String goodsId) {
		LcwwProxyConfig.setGoodsIdGetSkuDetailListener(new LWListener.onGoodsIdGetSkuDetailListener() {
			
			@Override
			public void onFinished(int code, String skuDetail) {
				
				try {
					// Code 1 reports 19 and any other code reports 20, both with skuDetail parsed
					// as JSON. If skuDetail is not JSON, nothing is reported.
					if(code == 1){
						WDSdk.getInstance().getResultCallback().onResult(19, new JSONObject(skuDetail));
					}else{
						WDSdk.getInstance().getResultCallback().onResult(20, new JSONObject(skuDetail));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		GoogleOpenApi.getInstance().goodsIdGetSkuDetail(goodsId, mGetPriceListener);
	}

	// 客服系统
	public void goCustomerService() {
		CustomerServiceActivity.getInstance().show();
	}

	
	//---------------------------------------------------------------------------------------
	/**
	 * 把返回键点击事件赋予渠道
	 **/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes only the back key; every other key returns false. If WDSdk says the game does
		// not handle exit itself, a confirm dialog on mActivity offers exitGame. Otherwise code 12
		// carries the uid and the passport as account, or an empty object when there is no user
		// data.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(!WDSdk.getInstance().isCpExitGame()){
				AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity)
						.setTitle(ResourcesUtil.getStringFormResouse(WDSdk.getInstance().getActivity(), "lw_exitgame"))
						.setMessage(ResourcesUtil.getStringFormResouse(WDSdk.getInstance().getActivity(), "lw_exitgametip"))
						.setPositiveButton(ResourcesUtil.getStringFormResouse(WDSdk.getInstance().getActivity(), "lw_sure"),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								exitGame();
								}
							}).setNegativeButton(ResourcesUtil.getStringFormResouse(WDSdk.getInstance().getActivity(), "lw_cancel"),new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					dialog.show();
			}else{
				JSONObject js = new JSONObject();
				try {
					if(WDSdk.getInstance().getUserData()!=null){
						js.put("uid", WDSdk.getInstance().getUserData().getUid());
						js.put("account", WDSdk.getInstance().getUserData().getPassport());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				WDSdk.getInstance().getResultCallback().onResult(12, js);
			}
			return true;
		}
		return false;
	}

	
	//exit game------------------
	private void exitGame() {
		// The activity is finished before the process is killed and System.exit runs.
		if (mActivity != null) {
			mActivity.finish();
		}
		
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}


}
