/*
 * Builds xUtils HTTP requests from a parameter map or a JSONObject, sends them asynchronously, and
 * reduces every outcome to a JSONObject with "code" and "msg" keys that goes to one
 * IHttpRequestJsonCallBack. The public send, sendJson and sendForm entry points first fill a
 * RequestParams through generateParams, generateParamsJson or generateParamsForm, then hand it to
 * send or sendEven. Those two attach a callback that passes server JSON through or builds a local
 * -1001, -1002 or -1003 result. generateParams can replace a "sign_key" entry with a "sign" value
 * from signParams. ErroCodeMsg turns any of the numeric codes into a localized message taken from
 * the current activity's string resources.
 */
package com.qm.proxy.framework.util;

import android.app.Activity;
import android.text.TextUtils;

import com.qm.proxy.framework.utils.http.IHttpRequestJsonCallBack;
import com.qm.proxy.openapi.WDSdk;
import com.qm.util.base.LWLogUtil;
import com.qm.util.base.ResourcesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LWHttpApi {

    /**
     * Wraps the xUtils HttpMethod values so callers pick a method without importing xUtils;
     * toHttpMethod gives back the wrapped value for x.http().request, and toString reports the
     * wrapped method's name.
     */
    public enum ProxySdkHttpMethod {
        GET(HttpMethod.GET),
        POST(HttpMethod.POST),
        PUT(HttpMethod.PUT),
        HEAD(HttpMethod.HEAD),
        MOVE(HttpMethod.MOVE),
        COPY(HttpMethod.COPY),
        DELETE(HttpMethod.DELETE),
        OPTIONS(HttpMethod.OPTIONS),
        TRACE(HttpMethod.TRACE),
        CONNECT(HttpMethod.CONNECT);


        ProxySdkHttpMethod(HttpMethod method) {

            this.method = method;
        }

        @Override
        public String toString() {
            return this.method.toString();
        }

        public HttpMethod toHttpMethod() {
            return method;
        }

        private HttpMethod method;

    }


    /**
     * Result codes checked in ErroCodeMsg; SUCCESS is 1 and the groups below are laid out by
     * number range.
     */
    public static final int SUCCESS = 1;   //  	成功

    /**
     * Negative codes: ERRORCANCAL, ERRORNET and ERRORFORMAT are the only ones this class builds
     * itself, in the send and sendEven callbacks.
     */
    public static final int FAIL = -1000;  // 其它错误
    public static final int ERRORCANCAL = -1001; // SDK操作取消
    public static final int ERRORNET = -1002; // 网络操作
    public static final int ERRORFORMAT = -1003; // 格式有误
    public static final int REGISTERFAIL = -1005; // 注册失败
    public static final int BINDFAIL = -1006; // 绑定失败，不知道具体原因
    public static final int CHANGEFAIL = -1007;  // 修改账号密码失败
    public static final int THHRIDLOGINFAIL = -1008;  // 第三方帐号登录失败

    /**
     * Small positive codes for parameter, signature and system failures; the 1xx, 4xx, 5xx, 6xx
     * and 7xx groups follow.
     */
    public static final int MISSINGPAR = 2;// 参数不足
    public static final int SIGNFAIL = 4;// 签名验证不通过
    public static final int SYSTEMERROR = 5;// 系统错误

    //  网络请求错误
    public static final int NETDELAY = 105;// 网络上行延迟
    public static final int NETELAY2 = 106;// 网络下行延迟
    public static final int NETBUSY = 410;// 追费太频繁或网络卡顿
    public static final int NETPAYERROR = 411; // 充值失败
    public static final int PAYFAIL = 414;// 充值异常，未知错误


    // 支付错误

    public static final int ORDERERROR = 415;// 订单错误
    public static final int PRODUCTNOTEXIST = 416;// 产品不存在
    public static final int PRODUCTIDNOTEXIST = 417;// 产品ID不存在
    public static final int ORDERIDNOEXIST = 418;// 订单ID不存在
    public static final int ORDERANDPRODUCTDIFF = 419;// 订单ID 与 商品不符
    public static final int ORDERIDEXIST = 420;// 订单ID已存在
    public static final int NOTICEGAMEFAIL = 421;// 通知失败
    public static final int PAYTOKENFAIL = 422;// 验证token失败
    public static final int GOOGLEPAYTOKENSUCCESS = 423;// google本地成功
    public static final int GOOGLEORDERIDEXIST = 424;// google的订单ID已存在，重复
    public static final int CHARGEGAMECOINNULL = 425;// 购买到游戏币为空

    //账号操作失败
    public static final int ACCOUNTFORMATERROR = 501;// 账号格式不正确
    public static final int PWFORMATERROR = 502;    // 密码格式不正确
    public static final int ACCOUNTORPWERROR = 503;    //账号或者密码不正确
    public static final int PASSWORDERROR = 505;// 旧密码错误
    public static final int EMAILFORMATERROR = 506;// email格式不正确
    public static final int NOTBINDEMAIL = 507;// 未绑定邮箱
    public static final int FBSIGNERROR = 508;   // fb验证签名不正确或者token不正确
    public static final int ACCOUNTNOEXISTS = 509;   // 账号不存在
    public static final int ACCOUNTBINDFAIL = 510;   // 账号绑定失败
    public static final int ACCOUNTEXIST = 511;   // 账号存在
    public static final int ACCOUNTTOKNINVALID = 512;   // tokn无效
    public static final int ACCOUNTNOBIND = 513;   // 账号未绑定
    public static final int ACCOUNTBLOCKED = 514;   // 账号被封
    public static final int ACCOUNTHASBOUND = 515;   // 账号已绑定


    //email 操作
    public static final int SENDEMAILERROR = 601;   //邮件发送失败
    public static final int EMAILLINKFAIL = 602;   //邮件链接失效
    public static final int EMAILCODENOEXIT = 707; //邮箱验证码不存在
    public static final int EMAILCODEOUTDATE = 708; //邮箱验证码已过期

    /**
     * Maps a code to a message by looking up a string resource by name through the activity held
     * by WDSdk; every case is a single lookup and the result is never left null unless the lookup
     * itself yields null.
     */
    public static String ErroCodeMsg(int code) {
        String res = null;
        Activity act = WDSdk.getInstance().getActivity();
        switch (code) {
            case SUCCESS:
                res = ResourcesUtil.getStringFormResouse(act, "lw_success");
                break;
            case FAIL:
                res = ResourcesUtil.getStringFormResouse(act, "lw_fail");
                break;
            case ERRORCANCAL:
                res = ResourcesUtil.getStringFormResouse(act, "lw_cancel");
                break;
            case ERRORNET:
                res = ResourcesUtil.getStringFormResouse(act, "lw_errornet");
                break;
            case ERRORFORMAT:
                res = ResourcesUtil.getStringFormResouse(act, "lw_errorformat");
                break;
            case REGISTERFAIL:
                res = ResourcesUtil.getStringFormResouse(act, "lw_regfail");
                break;
            case BINDFAIL:
                res = ResourcesUtil.getStringFormResouse(act, "lw_bindfail");
                break;
            case THHRIDLOGINFAIL:
                res = ResourcesUtil.getStringFormResouse(act, "lw_thridloginfail");
                break;
            case CHANGEFAIL:
                res = ResourcesUtil.getStringFormResouse(act, "lw_changepwfail");
                break;

            case MISSINGPAR:
                res = ResourcesUtil.getStringFormResouse(act, "lw_missingparam");
                break;
            case SIGNFAIL:
                res = ResourcesUtil.getStringFormResouse(act, "lw_signfail");
                break;
            case SYSTEMERROR:
                res = ResourcesUtil.getStringFormResouse(act, "lw_systemerror");
                break;

            case NETDELAY:
                res = ResourcesUtil.getStringFormResouse(act, "lw_networkdelay");
                break;
            // NETDELAY and NETELAY2 both resolve to the same "lw_networkdelay" text.
            case NETELAY2:
                res = ResourcesUtil.getStringFormResouse(act, "lw_networkdelay");
                break;
            case NETBUSY:
                res = ResourcesUtil.getStringFormResouse(act, "lw_networkbusy");
                break;
            case NETPAYERROR:
                res = ResourcesUtil.getStringFormResouse(act, "lw_payerror");
                break;
            case PAYFAIL:
                res = ResourcesUtil.getStringFormResouse(act, "lw_netpayfail");
                break;

            case ORDERERROR:
                res = ResourcesUtil.getStringFormResouse(act, "lw_ordererror");
                break;
            case PRODUCTNOTEXIST:
                res = ResourcesUtil.getStringFormResouse(act, "lw_productnoexist");
                break;
            case PRODUCTIDNOTEXIST:
                res = ResourcesUtil.getStringFormResouse(act, "lw_productidnoexist");
                break;
            case ORDERIDNOEXIST:
                res = ResourcesUtil.getStringFormResouse(act, "lw_orderidnoexist");
                break;
            case ORDERANDPRODUCTDIFF:
                res = ResourcesUtil.getStringFormResouse(act, "lw_ordersingerror");
                break;
            case ORDERIDEXIST:
                res = ResourcesUtil.getStringFormResouse(act, "lw_orderidexist");
                break;
            case NOTICEGAMEFAIL:
                res = ResourcesUtil.getStringFormResouse(act, "lw_noticegamefail");
                break;
            case PAYTOKENFAIL:
                res = ResourcesUtil.getStringFormResouse(act, "lw_paytokenfail");
                break;
            case GOOGLEPAYTOKENSUCCESS:
                res = ResourcesUtil.getStringFormResouse(act, "lw_googlepaysuccess");
                break;
            case GOOGLEORDERIDEXIST:
                res = ResourcesUtil.getStringFormResouse(act, "lw_googlepaysuccess");
                break;
            case CHARGEGAMECOINNULL:
                res = ResourcesUtil.getStringFormResouse(act, "lw_chargegamecoinnull");
                break;

            // 账号 登录
            case ACCOUNTFORMATERROR:
                res = ResourcesUtil.getStringFormResouse(act, "lw_accountformaterror");
                break;
            case PWFORMATERROR:
                res = ResourcesUtil.getStringFormResouse(act, "lw_pwformaterror");
                break;
            case ACCOUNTORPWERROR:
                res = ResourcesUtil.getStringFormResouse(act, "lw_pwerror");
                break;
            case PASSWORDERROR:
                res = ResourcesUtil.getStringFormResouse(act, "lw_oldpwerror");
                break;
            case EMAILFORMATERROR:
                res = ResourcesUtil.getStringFormResouse(act, "lw_emailformaterro");
                break;
            case NOTBINDEMAIL:
                res = ResourcesUtil.getStringFormResouse(act, "lw_notbindemail");
                break;
            case FBSIGNERROR:
                res = ResourcesUtil.getStringFormResouse(act, "lw_fblogintokenfail");
                break;
            case ACCOUNTNOEXISTS:
                res = ResourcesUtil.getStringFormResouse(act, "lw_accountnoexist");
                break;
            case ACCOUNTBINDFAIL:
                res = ResourcesUtil.getStringFormResouse(act, "lw_bindfial");
                break;
            case ACCOUNTEXIST:
                res = ResourcesUtil.getStringFormResouse(act, "lw_accountexist");
                break;
            case ACCOUNTTOKNINVALID:
                res = ResourcesUtil.getStringFormResouse(act, "lw_tokenfail");
                break;

            case ACCOUNTBLOCKED:
                res = ResourcesUtil.getStringFormResouse(act, "lw_blocked");
                break;

            case ACCOUNTHASBOUND:
                res = ResourcesUtil.getStringFormResouse(act, "lw_accounthasbound");
                break;

            // email 操作
            case SENDEMAILERROR:
                res = ResourcesUtil.getStringFormResouse(act, "lw_emailsendfail");
                break;
            case EMAILLINKFAIL:
                res = ResourcesUtil.getStringFormResouse(act, "lw_emaillinkfail");
                break;

            case EMAILCODENOEXIT:
                res = ResourcesUtil.getStringFormResouse(act, "lw_email_code_no_exit");
                break;
            case EMAILCODEOUTDATE:
                res = ResourcesUtil.getStringFormResouse(act, "lw_email_code_out_date");
                break;

            default:
                // Unlisted codes keep their number in the text, so code 999 gives the
                // "lw_unknownerror" string followed by ":999".
                res = ResourcesUtil.getStringFormResouse(act, "lw_unknownerror") + ":" + code;
                break;
        }
        return res;
    }


    /**
     * 普通请求，请求方法为GET或POST
     *
     * @param method       请求方法
     * @param url          请求url
     * @param params       请求参数的Map键值对
     * @param IHttpRequest 请求结果回调函数
     */
    public void send(ProxySdkHttpMethod method, String url, Map<String, String> params, final IHttpRequestJsonCallBack IHttpRequest) {
        // Map-based request: parameters go to the query string for GET or to the body for POST
        // (see generateParams); headers are always null on this path.
        RequestParams requestParams = new RequestParams(url);
        generateParams(requestParams, method, null, params);
        send(requestParams, method, url, null, params, null, IHttpRequest);
    }


    /**
     * 普通请求，请求方法为GET或POST  参数为Json
     *
     * @param method       请求方法
     * @param url          请求url
     * @param jsObj        请求参数 json
     * @param IHttpRequest 请求结果回调函数
     */
    public void sendJson(ProxySdkHttpMethod method, String url, JSONObject jsObj, final IHttpRequestJsonCallBack IHttpRequest) {
        // JSON request: the whole object becomes the JSON body through generateParamsJson, then
        // the shared send callback handles the reply.
        RequestParams requestParams = new RequestParams(url);
        generateParamsJson(requestParams, method, null, jsObj);
        send(requestParams, method, url, null, null, jsObj, IHttpRequest);
    }

    /**
     * Every key of jsObj becomes a query-string parameter; isheader only chooses the dispatcher,
     * sendEven when true and send when false, and the two differ only in what onError does.
     */
    public void sendForm(ProxySdkHttpMethod method, String url, JSONObject jsObj, boolean isheader, final IHttpRequestJsonCallBack IHttpRequest) {
        RequestParams requestParams = new RequestParams(url);
        generateParamsForm(requestParams, method, null, jsObj);

        if (isheader) {
            sendEven(requestParams, method, url, null, null, jsObj, IHttpRequest);
        } else {
            send(requestParams, method, url, null, null, jsObj, IHttpRequest);
        }
    }

    /**
     * Sends the URL as given with no added parameters, through send.
     */
    public void sendForm(ProxySdkHttpMethod method, String url, final IHttpRequestJsonCallBack IHttpRequest) {
        RequestParams requestParams = new RequestParams(url);
        send(requestParams, method, url, null, null, null, IHttpRequest);
    }

    /**
     * 发送请求
     *
     * @param requestParams 请求参数
     * @param method        请求方法
     * @param url           请求url
     * @param headers       请求头
     * @param params        请求参数的Map键值对
     */
    public void send(RequestParams requestParams, final ProxySdkHttpMethod method, final String url, final Map<String, String> headers, final Map<String, String> params, final JSONObject jsObj, final IHttpRequestJsonCallBack callBack) {
        // Starts the asynchronous xUtils request and reports through callBack exactly once per
        // outcome: success, error or cancel. The url, headers, params and jsObj arguments are not
        // read here; the request is fully described by requestParams and method.
        LWLogUtil.d("LWHttpApi= " + requestParams.toString());
        x.http().request(method.toHttpMethod(), requestParams, new Callback.CommonCallback<String>() {
            // Each call creates its own anonymous callback, so this field holds only the result of
            // this one request.
            public JSONObject obj = null;

            @Override
            public void onSuccess(String result) {
                LWLogUtil.d("LWHttpApi onSuccess = " + result);
                try {
                    // A reply body that is valid JSON is passed to the caller unchanged, whatever
                    // code it carries.
                    obj = new JSONObject(result);
                } catch (JSONException e) {
                    try {
                        //code 返回  错误格式错误
                        obj = new JSONObject();
                        // Replaces an unparsable body with a local ERRORFORMAT (-1003) result;
                        // org.json's put with a null value removes the key, so "data" ends up
                        // absent rather than null.
                        obj.put("code", ERRORFORMAT);
                        obj.put("msg", "http请求成功,但是返回的数据生成json失败");
                        obj.put("data", null);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }
                // A null callBack makes the request fire-and-forget; the response is still logged.
                if (callBack != null) {
                    callBack.callBack(obj);
                }
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LWLogUtil.d("LWHttpApi obj onError Throwable = " + ex.toString() + "  isOnCallback = " + isOnCallback);

                // 现在wdsdk里面静态变量有activity 调用这个sdk
                if (WDSdk.getInstance().getActivity() != null) {
                    // Only this dispatcher reacts to a network error by calling
                    // AppUtil.setHostListData and AppUtil.checkHostblock with the current
                    // activity; sendEven skips this step.
                    LWLogUtil.d("LWHttpApi obj onError go to change host ");
                    AppUtil.setHostListData(WDSdk.getInstance().getActivity());
                    AppUtil.checkHostblock(WDSdk.getInstance().getActivity());
                }

                //网络错误，设置code = -1002 错误网络
                try {
                    obj = new JSONObject();
                    // Network failures become ERRORNET (-1002) with the throwable's message as
                    // "msg"; that message may be null.
                    obj.put("code", ERRORNET);
                    obj.put("msg", ex.getMessage());
                    obj.put("data", null);
                    if (callBack != null) {
                        callBack.callBack(obj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                try {
                    //取消，设置 code = -1001
                    obj = new JSONObject();
                    // Cancellation is reported as ERRORCANCAL (-1001) with the fixed text
                    // "cancelled".
                    obj.put("code", ERRORCANCAL);
                    obj.put("msg", "cancelled");
                    obj.put("data", null);
                    LWLogUtil.d("LWHttpApi obj onCancelled = " + obj.toString());
                    if (callBack != null) {
                        callBack.callBack(obj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Under the xUtils callback contract this runs after whichever of the three outcome
            // methods fired, so it only logs.
            @Override
            public void onFinished() {
                LWLogUtil.d("完成请求,compile net require");
            }
        });
    }


    /**
     * 发送请求
     *
     * @param requestParams 请求参数
     * @param method        请求方法
     * @param url           请求url
     * @param headers       请求头
     */
    public void sendEven(RequestParams requestParams, final ProxySdkHttpMethod method, final String url, final Map<String, String> headers, final Map<String, String> params, final JSONObject jsObj, final IHttpRequestJsonCallBack callBack) {
        // Same flow as send, used by sendForm when isheader is true; the difference is that
        // onError reports ERRORNET without touching the host list.
        LWLogUtil.d("LWHttpApi= " + requestParams.toString());
        x.http().request(method.toHttpMethod(), requestParams, new Callback.CommonCallback<String>() {
            public JSONObject obj = null;

            @Override
            public void onSuccess(String result) {
                LWLogUtil.d("LWHttpApi sendEven onSuccess = " + result);
                try {
                    obj = new JSONObject(result);
                } catch (JSONException e) {
                    try {
                        //code 返回  错误格式错误
                        obj = new JSONObject();
                        obj.put("code", ERRORFORMAT);
                        obj.put("msg", "http请求成功,但是返回的数据生成json失败");
                        obj.put("data", null);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }
                if (callBack != null) {
                    callBack.callBack(obj);
                }
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // No host switching here, unlike send; the error goes straight to the callback as
                // code -1002.
                LWLogUtil.d("LWHttpApi obj sendEven onError Throwable = " + ex.toString() + "  isOnCallback = " + isOnCallback);

                //网络错误，设置code = -1002 错误网络
                try {
                    obj = new JSONObject();
                    obj.put("code", ERRORNET);
                    obj.put("msg", ex.getMessage());
                    obj.put("data", null);
                    if (callBack != null) {
                        callBack.callBack(obj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                try {
                    //取消，设置 code = -1001
                    obj = new JSONObject();
                    obj.put("code", ERRORCANCAL);
                    obj.put("msg", "cancelled");
                    obj.put("data", null);
                    LWLogUtil.d("LWHttpApi obj sendEven onCancelled = " + obj.toString());
                    if (callBack != null) {
                        callBack.callBack(obj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                LWLogUtil.d("完成请求,compile net require");
            }
        });
    }

    /**
     * 组建请求参数
     *
     * @param requestParams 请求参数
     * @param method        请求方法
     * @param headers       请求头
     * @param jsObj         json传参
     */
    public void generateParamsForm(RequestParams requestParams, ProxySdkHttpMethod method, Map<String, String> headers, JSONObject jsObj) {


        // Copies headers, then turns each jsObj key into a query-string parameter whatever the
        // method; jsObj must be non-null because keys() is called on it directly.
        if ((headers != null) && (!headers.isEmpty())) {
            Set<String> headerSet = headers.keySet();
            for (String headerKey : headerSet) {
                requestParams.addHeader(headerKey, headers.get(headerKey));
            }
        }
        Iterator<String> keySet = jsObj.keys();
        while (keySet.hasNext()) {
            String contentKey = keySet.next();
            String contentValue = null;
            try {
                // getString converts non-string values to their text form, so numbers and booleans
                // are sent as text; a key whose value cannot be read is logged and skipped while
                // the rest continue.
                contentValue = jsObj.getString(contentKey);
                requestParams.addQueryStringParameter(contentKey, contentValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 组建请求参数
     *
     * @param requestParams 请求参数
     * @param method        请求方法
     * @param headers       请求头
     * @param jsObj         json传参
     */
    private void generateParamsJson(RequestParams requestParams, ProxySdkHttpMethod method, Map<String, String> headers, JSONObject jsObj) {
        // Copies headers, then puts the whole JSON object into the body as a single entry.
        if ((headers != null) && (!headers.isEmpty())) {
            Set<String> headerSet = headers.keySet();
            for (String headerKey : headerSet) {
                requestParams.addHeader(headerKey, headers.get(headerKey));
            }
        }
        // setAsJsonContent makes xUtils send the body as JSON; the body entry is added under an
        // empty name with the serialized object as its value.
        requestParams.setAsJsonContent(true);
        requestParams.addBodyParameter("", jsObj.toString());

    }

    /**
     * 组建请求参数
     *
     * @param requestParams 请求参数
     * @param method        请求方法
     * @param headers       请求头
     * @param params        请求参数的Map键值对
     */
    private void generateParams(RequestParams requestParams, ProxySdkHttpMethod method, Map<String, String> headers, Map<String, String> params) {
        // Copies headers, then places params in the query string for GET or in the body for POST;
        // for any other method only the headers are applied and params are dropped.
        if ((headers != null) && (!headers.isEmpty())) {
            Set<String> headerSet = headers.keySet();
            for (String headerKey : headerSet) {
                requestParams.addHeader(headerKey, headers.get(headerKey));
            }
        }
        // An empty or null map leaves the request with no parameters; it is not an error.
        if ((params == null) || params.isEmpty()) {
            return;
        }

        // Iteration follows the map's own key order, so the order of query parameters depends on
        // the Map implementation the caller passes.
        if (method.equals(ProxySdkHttpMethod.GET)) {
            Set<String> keySet = params.keySet();
            for (String contentKey : keySet) {

                // The "sign_key" entry itself is never sent; its place is taken by a "sign"
                // parameter computed over all the other entries.
                if ("sign_key".equals(contentKey)) {
                    requestParams.addQueryStringParameter("sign", signParams(params));
                } else {
                    requestParams.addQueryStringParameter(contentKey, params.get(contentKey));
                }

            }
        } else if (method.equals(ProxySdkHttpMethod.POST)) {
            // Same substitution as the GET branch, but every pair goes into the body.
            Set<String> keySet = params.keySet();
            for (String contentKey : keySet) {
                if ("sign_key".equals(contentKey)) {
                    requestParams.addBodyParameter("sign", signParams(params));
                } else {
                    requestParams.addBodyParameter(contentKey, params.get(contentKey));
                }

            }
        }
    }

    /**
     * Orders map entries by key with String.compareTo, so the ordering is case-sensitive and
     * follows UTF-16 code units (uppercase letters sort before lowercase).
     */
    private class MapComparator implements Comparator<Map.Entry<String, String>> {
        @Override
        public int compare(Map.Entry<String, String> lhs, Map.Entry<String, String> rhs) {
            return lhs.getKey().toString().compareTo(rhs.getKey());
        }
    }

    /**
     * 计算MD5签名
     *
     * @param paramMap 需要计算的参数列表
     * @return 如果成功返回不为空的字符串，失败返回空字符串
     */
    private String signParams(Map<String, String> paramMap) {
        // Copies the entries into a list and sorts them by key, so the signature does not depend
        // on the map's iteration order.
        List<Map.Entry<String, String>> infoIds = new ArrayList<Map.Entry<String, String>>(paramMap.entrySet());

        //排序
        Collections.sort(infoIds, new MapComparator());

        // Builds "key=value" pairs joined by "&" while skipping sign_key; for {b=2, a=1,
        // sign_key=k} this yields "a=1&b=2", which is then hashed as "a=1&b=2k".
        String paramStr = "";
        for (int i = 0; i < infoIds.size(); i++) {


            if ("sign_key".equals(infoIds.get(i).getKey())) {
                continue;
            }


            // The first pair is written without a leading "&"; later pairs get one.
            if (TextUtils.isEmpty(paramStr)) {
                paramStr += String.format("%s=%s", infoIds.get(i).getKey(), infoIds.get(i).getValue());
            } else {
                paramStr += String.format("&%s=%s", infoIds.get(i).getKey(), infoIds.get(i).getValue());
            }
        }

        // When sign_key is the only entry nothing is hashed and the empty string is returned as
        // the sign value.
        if (!TextUtils.isEmpty(paramStr)) {
            paramStr = UserDateCacheUtil.Md5(paramStr + paramMap.get("sign_key"));
        }

        return paramStr;
    }
}
