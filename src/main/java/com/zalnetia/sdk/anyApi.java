/*
 * Connects the Unity game to WDSdk for login, payment, logout, role reporting and analytics
 * events. It serves both bridge contracts: JSON messages are dispatched on their "method" field to
 * private handlers, and the older per-method interface forwards to those same handlers. SDK
 * results arrive later through the callback installed in Init, which marks init complete and sends
 * login data to SDKMgr in Unity. getFragmentActivity must run before Init, because Init passes
 * fragActivity and the saved state to the SDK.
 */
package com.zalnetia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.qm.proxy.framework.bean.WDPayParam;
import com.qm.proxy.framework.bean.WDRoleParam;
import com.qm.proxy.framework.callback.LCWWResultCallback;
import com.qm.proxy.openapi.WDSdk;
import com.qm.util.base.LWLogUtil;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class anyApi implements ISDKApi, com.synonex.sdk.ISDKApi {
    /**
     * Returned unchanged by getPid for both bridges.
     */
    private  String _pid= "5002";
	
    private Context mContext;
    private Activity mActivity = null;
    /**
     * A single Toast is kept so that repeated messages update it rather than stacking new ones.
     */
    private Toast toast;

    private boolean mIsLogin = false;

    /**
     * Set to true only by callback code 1, and reset to false on every Init. showLoginView refuses
     * to start login until it is true.
     */
    private boolean isInitSuccess = false;
    private FragmentActivity fragActivity = null;
    private Bundle fragsavedInstanceState = null;
    /**
     * Stores the activity, saved state and context that Init and showToast use later; until this
     * runs they are null.
     */
    public void getFragmentActivity(FragmentActivity activity,Bundle savedInstanceState,Context context){
        fragActivity = activity;
        fragsavedInstanceState = savedInstanceState;
        mContext = context;
    }

 
    @Override
    public void Init(Activity mainClass) {
        mActivity = mainClass;
        isInitSuccess = false;
        // Results are told apart by code, and any code not listed below falls through with no
        // effect.
        WDSdk.getInstance().setResultCallback(new LCWWResultCallback() {
            @Override
            public void onResult(int code, JSONObject jsonObject) {
                switch (code) {
                    case -1:
                        // Codes -1 and 0 only write a debug log.
                        LWLogUtil.d("动态闪屏播放失败！！！");
                        break;
                    case 0:
                        LWLogUtil.d("动态闪屏播放成功！！！");
                        break;
                    case 1:
                        String sdkId = jsonObject.optString("game_id");
                        String partnerId = jsonObject.optString("partner_id");
                        // From this point on, showLoginView will call login.
                        isInitSuccess = true;
                        break;
                    case 2:
                        // Code 2 runs init again with the same stored activity.
                        WDSdk.getInstance().init(fragActivity);
                        break;
                    case 3:
                        // optString returns an empty string for absent keys, so a payload missing
                        // uid or token still sends a message, with those values empty.
                        String uid = jsonObject.optString("uid");
                        String userName = jsonObject.optString("account");
                        String token = jsonObject.optString("token");
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("method", "sdk_logined");
                        map.put("uid", uid);
                        map.put("token", token);
                        JSONObject loginMessage = new JSONObject(map);
                        // Unity receives {"method":"sdk_logined","uid":...,"token":...} on
                        // SDKMgr.OnSDKMessage, which is how a login started by showLoginView
                        // completes.
                        UnityPlayer.UnitySendMessage("SDKMgr", "OnSDKMessage", loginMessage.toString());
                        break;
                    case 4:
                        break;
                    case 13:

                        break;
                    case 14:
                        break;
                    case 15:

                        String fbInfoToken = "";
                        try {
                            // A malformed fb_info is printed and leaves the default empty string.
                            fbInfoToken = jsonObject.has("fb_info") ? jsonObject.getString("fb_info") : "";
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                }
            }
        });
        WDSdk.getInstance().init(fragActivity);
        WDSdk.getInstance().splashLog();
        WDSdk.getInstance().getPermissonLog();
        WDSdk.getInstance().onCreate(fragsavedInstanceState);
    }

    /**
     * Feeds each signing certificate of a fixed package into a SHA digest; a missing package or a
     * missing algorithm is silently ignored.
     */
    private void getHashKey() {
        try {
            PackageInfo info = mActivity.getPackageManager().getPackageInfo(

                    "com.meogames.LegendsofValkyries",

                    PackageManager.GET_SIGNATURES);

            for (Signature signature : info.signatures) {

                MessageDigest md = MessageDigest.getInstance("SHA");

                md.update(signature.toByteArray());

            }

        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }

    }

    /**
     * Static, so it needs only the context passed in and none of the instance state.
     */
    public static String getAndroidId(Context mContext) {
        return Settings.System.getString(mContext.getContentResolver(),
                Settings.System.ANDROID_ID);


    }

    @Override
    public String OnGameMessageReturn(Context context, String message) {
        // Matching on "method" is exact and case-sensitive. An unknown name, a missing "method"
        // key or malformed JSON all return an empty string.
        try {
            JSONObject json = new JSONObject(message);
            String method = json.getString("method");
            if (method.equals("getSDK")) {
                // getSDK and getPathid reply with fixed constants, and hasLoginView always replies
                // "NO".
                return "vivo";
            } else if (method.equals("getPid")) {
                return getPid();
            } else if (method.equals("getPathid")) {
                return "1";
            } else if (method.equals("getHost")) {
                return getHost();
            }
            else if (method.equals("hasLoginView"))
            {
                return  "NO";
            }
            else if (method.equals("isLogin"))
            {
                return  isLogin();
            }
            else if (method.equals("showLoginView"))
            {
                return showLoginView();
            }
            else if (method.equals("purchase"))
            {
                return purchase(json);
            }
            else if (method.equals("doLogout")) {
                return doLogout(json);
            }
            else if (method.equals("exit")) {
                return exit();
            }else if (method.equals("SubmitData")) {
                return submitData(json);
            }
            else if(method.equals("isPublic"))
            {
                return  isPublic();
            }
            else if(method.equals("openAIHelp"))
            {
                return  openAIHelp();
            }
            else if(method.equals("sdkInit"))
            {
                return sdkInit();
            }else if(method.trim().equals("ConCustomerService"))
            {
                // Only this name is trimmed, so surrounding spaces are tolerated here and nowhere
                // else.
                return ConCustomerService();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * This and the lifecycle hooks below have empty bodies, so forwarding activity events to them
     * changes nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onStart() {

    }

    public void onStop() {

    }

    public void onDestroy() {


    }

    public void onResume() {

    }

    public void onRestart() {

    }

    public void onPause() {

    }

    public void onBackPressed() {


    }

    public void onNewIntent(Intent intent) {


    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    private  String getPid()
    {
        return _pid;
    }


    private String showLoginView() {
        // Before callback code 1 arrives, this only prints a notice and returns an empty string.
        // Afterwards it starts login and returns "Use SDK" at once; the login result comes later
        // through callback code 3.
        if (isInitSuccess) {
            WDSdk.getInstance().login();
        } else {
            System.out.println("初始化未完成，请稍后再次尝试登陆");
            return "";
        }
        return "Use SDK";
    }

    public  String ConCustomerService()

    {
        WDSdk.getInstance().goCustomerService();

        return "";
    }

    /**
     * Expects {"Param":{...}} with server_id, ext, product_name, product_desc, server_name,
     * role_id, role_name, role_grade, product_price and product_id. Any missing key or wrong type
     * aborts before pay and returns a single space, while success returns "Use SDK".
     */
    private String  purchase(JSONObject json)
    {
        try {
            Log.e("eeeeeeeeeeeee", "xxxxxxxxxxxxx");
            JSONObject jsonParam = json.getJSONObject("Param");

            String server_id = jsonParam.getString("server_id");// 用户所在游戏服id
            String ext =  jsonParam.getString("ext");
            WDPayParam wdPayParam = new WDPayParam();
            // ext serves both as the CP bill and as orderid in the extension.
            wdPayParam.setCpBill(ext);
            wdPayParam.setProductName(jsonParam.getString("product_name"));
            wdPayParam.setProductDesc(jsonParam.getString("product_desc"));
            wdPayParam.setServerId(server_id);
            wdPayParam.setServerName(jsonParam.getString("server_name"));
            wdPayParam.setRoleId(jsonParam.getString("role_id"));
            wdPayParam.setRoleName(jsonParam.getString("role_name"));
            wdPayParam.setRoleLevel(jsonParam.getString("role_grade"));
            // The price goes from double to text, so 4.99 becomes "4.99" and 30 becomes "30.0".
            wdPayParam.setPrice(String.valueOf(jsonParam.getDouble("product_price")));
            Log.e("eeeeeeeeeeeee",String.valueOf(jsonParam.getDouble("product_price"))+jsonParam.getString("product_id"));
            wdPayParam.setPayNotifyUrl("http://203.0.113.1:80/sy_login/id/v1/pay/inter/5002");
            JSONObject extension = new JSONObject();
            // This inner catch lets a failure while building the extension still go on to payment,
            // using whatever fields were already added.
            try {
                // uid is included only when the SDK already holds user data, so a purchase before
                // login sends only orderid and serverid.
                if (WDSdk.getInstance().getUserData() != null) {
                    extension.put("uid", WDSdk.getInstance().getUserData().getUid());
                }
                extension.put("orderid", ext);
                Log.e(ext,"xxxxxxxxxxx");
                extension.put("serverid",server_id);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            wdPayParam.setExtension(extension.toString());
            Log.e(wdPayParam.getCpBill(),"fffff"+extension.toString()+"ccc");
            // product_id is read after the extension is built, yet a missing one still aborts
            // before pay.
            wdPayParam.setProductId(jsonParam.getString("product_id"));
            WDSdk.getInstance().pay(wdPayParam);
            return "Use SDK";
        }catch (Exception e)
        {
            e.printStackTrace();
            return " ";
        }

    }

    /**
     * Reads the stream as UTF-8 and joins lines with no separator, so "a\nb" becomes "ab". On an
     * error it prints the trace and returns the text read so far.
     */
    public String streamToString(InputStream is) {
        StringBuilder sb = new StringBuilder();

        String line;

        try

        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));

            while ((line = reader.readLine()) != null)

            {
                sb.append(line);

            }
        } catch (Exception e)

        {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Always returns null without sending anything.
     */
    public String SendGetRequest(String url, String mess) {
        return null;
    }

    private String doLogout(JSONObject json) {

        // The JSON argument is ignored, and the reply is always an empty string.
        WDSdk.getInstance().logout();

        return "";
    }

    private String exit() {
        // killProcess ends the current process, with System.exit as a second stop, so the "NO"
        // reply is not expected to reach the game.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
        return "NO";
    }

    private  String submitData(JSONObject json)
    {
        // Reports game events by "tag", with role fields in "Data" for the role tags. Unknown tags
        // do nothing, and the reply is always null.
        try {
            // A missing "tag" throws JSONException, which is printed and ends the call.
            String type = json.getString("tag");


            if (type.equals("OnLevelUp"))
            {
                JSONObject jsonParam = json.getJSONObject("Data");
                String strlevel = jsonParam.getString("role_grade");

                // A non-numeric role_grade throws NumberFormatException. Only JSONException is
                // caught here, so that error reaches the caller.
                int level = Integer.valueOf(strlevel);
                // Milestone events fire only on exact levels 10, 30 and 50; levels 29 and 31 log
                // nothing.
                if(level==10){
                    WDSdk.getInstance().logEvent("10級");
                }
                if(level==30){
                    WDSdk.getInstance().logEvent("30級");
                }
                if(level==50){
                    WDSdk.getInstance().logEvent("50級");
                }
                String server_id = jsonParam.getString("server_id");// 用户所在游戏服id
                String server_name = jsonParam.getString("server_name");// 用户所在游戏服名字
                String role_id = jsonParam.getString("role_id");// 用户角色id
                String role_name = jsonParam.getString("role_name");// 用户角色名
                // role_create_time is required, since getString throws when it is absent, although
                // it is not passed to the SDK.
                String role_create_time = jsonParam.getString("role_create_time");// 角色创建时间

                WDRoleParam wdRoleParam = new WDRoleParam();
                wdRoleParam.setRoleId(role_id);
                wdRoleParam.setRoleName(role_name);
                // The level is sent as text after the integer parse, so "007" is reported as "7".
                wdRoleParam.setRoleLevel(String.valueOf(level));
                wdRoleParam.setServerId(server_id);
                wdRoleParam.setServerName(server_name);
                WDSdk.getInstance().roleUpLevel(wdRoleParam);

            }
            else if (type.equals("OnEnterGame"))
            {
                JSONObject jsonParam = json.getJSONObject("Data");

                String server_id = jsonParam.getString("server_id");// 用户所在游戏服id
                String server_name = jsonParam.getString("server_name");// 用户所在游戏服名字
                String role_id = jsonParam.getString("role_id");// 用户角色id
                String role_name = jsonParam.getString("role_name");// 用户角色名
                String strlevel = jsonParam.getString("role_grade");
                int level = Integer.valueOf(strlevel);
                String role_create_time = jsonParam.getString("role_create_time");// 角色创建时间

                WDRoleParam wdRoleParam = new WDRoleParam();
                wdRoleParam.setRoleId(role_id);
                wdRoleParam.setRoleName(role_name);
                wdRoleParam.setRoleLevel(String.valueOf(level));
                wdRoleParam.setServerId(server_id);
                wdRoleParam.setServerName(server_name);
                // Uses the same role fields as OnLevelUp, sent as the enter-game report.
                WDSdk.getInstance().enterGame(wdRoleParam);

            }
            else if (type.equals("OnCreateRole")) {
                JSONObject jsonParam = json.getJSONObject("Data");
                String role_name = jsonParam.getString("role_name");
                String role_id = jsonParam.getString("role_id");
                String strlevel = jsonParam.getString("role_grade");
                int level = Integer.valueOf(strlevel);
                String server_id = jsonParam.getString("server_id");
                String server_name = jsonParam.getString("server_name");
                WDRoleParam wdRoleParam = new WDRoleParam();
                wdRoleParam.setRoleId(role_id);
                wdRoleParam.setRoleName(role_name);
                wdRoleParam.setRoleLevel(String.valueOf(level));
                wdRoleParam.setServerId(server_id);
                wdRoleParam.setServerName(server_name);
                WDSdk.getInstance().createRole(wdRoleParam);
            }
            else if (type.equals("Ontutorialcompleted")) {
                // The tag must match this exact casing. The fields are the same as for
                // OnCreateRole and are sent as the finished-guide report.
                JSONObject jsonParam = json.getJSONObject("Data");
                String role_name = jsonParam.getString("role_name");
                String role_id = jsonParam.getString("role_id");
                String strlevel = jsonParam.getString("role_grade");
                int level = Integer.valueOf(strlevel);
                String server_id = jsonParam.getString("server_id");
                String server_name = jsonParam.getString("server_name");
                WDRoleParam wdRoleParam = new WDRoleParam();
                wdRoleParam.setRoleId(role_id);
                wdRoleParam.setRoleName(role_name);
                wdRoleParam.setRoleLevel(String.valueOf(level));
                wdRoleParam.setServerId(server_id);
                wdRoleParam.setServerName(server_name);
                WDSdk.getInstance().reportFinishGuide(wdRoleParam);
            }
            else if (type.equals("OnServerChoose"))
            {
                // This tag and the event tags below need no Data object.
                WDSdk.getInstance().gameServicesLog();
            }
            else if (type.equals("OnGameUpdateLog"))
            {
                WDSdk.getInstance().checkGameUpdateLog();

            }
            else if (type.equals("OnGameResLog"))
            {
                WDSdk.getInstance().loadGameResLog();
            }
            else if (type.equals("OnGameFirstpurchase"))
            {

                WDSdk.getInstance().logEvent("完成首充");
            }

            else if (type.equals("OnVip1"))
            {

                WDSdk.getInstance().logEvent("VIP1");
            }
            else if (type.equals("OnJoininparty"))
            {

                WDSdk.getInstance().logEvent("加入帮派");
            }
            else if (type.equals("OnLoginCount"))
            {
                JSONObject jsonParam = json.getJSONObject("Data");
                // getInt also accepts a numeric string such as "10". Events fire only when the
                // count equals exactly 10 or 20.
                int  loginCount = jsonParam.getInt("mylogincount");
                Log.e("cccccc", "cccc" + loginCount );
                if(loginCount==10){
                    WDSdk.getInstance().logEvent("連續登錄10天");
                }
                if(loginCount==20){
                    WDSdk.getInstance().logEvent("連續登錄20天");
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * Every key passed in is reported as android_back, without checking keyCode or event.
     */
    public void onKeyUp(int keyCode, KeyEvent event) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("method", "android_back");
        JSONObject jsonObject = new JSONObject(map);
        UnityPlayer.UnitySendMessage("SDKMgr", "OnSDKMessage", jsonObject.toString());
    }

    private void showToast(String msg) {
        // The first call creates the Toast from mContext, which getFragmentActivity must have set.
        // Later calls reuse it, replacing the text and resetting the duration.
        if (null == toast) {
            toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setText(msg);
        }
        toast.show();
    }

    /**
     * isPublic, sdkInit and getHost reply with an empty string and openAIHelp replies with null;
     * none of them calls the SDK.
     */
    private  String isPublic()
    {
        return "";
    }


    private String openAIHelp(){
        return  null;
    }


    private String sdkInit()
    {

        return "";
    }

    private  String getHost()
    {
        return "";
    }

    private String isLogin()
    {
        // Always "YES", without checking mIsLogin or the SDK's user data.
        return "YES";
    }

    // The older bridge (com.synonex.sdk.ISDKApi) hands on to the methods above.
    @Override
    public String getPid(Context context, String msg) {
        return getPid();
    }

    @Override
    public String hasLoginView(Context context, String msg) {
        return "NO";
    }

    @Override
    public String showLoginView(Context context, String msg) {
        return showLoginView();
    }

    @Override
    public String sdkPurchase(Context context, String msg) {
        // Both purchase entry points share one path, so msg must carry the "Param" object that
        // purchase reads.
        return purchase(toJson(msg));
    }

    @Override
    public String iapPurchase(Context context, String msg) {
        return purchase(toJson(msg));
    }

    @Override
    public String doLogout(Context context, String msg) {
        return doLogout(toJson(msg));
    }

    /**
     * Malformed text becomes an empty object instead of an exception. purchase then fails at
     * "Param" and returns a single space, while doLogout ignores its argument.
     */
    private JSONObject toJson(String msg) {
        try {
            return new JSONObject(msg);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
