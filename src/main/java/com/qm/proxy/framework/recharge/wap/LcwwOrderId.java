/*
 * Tracks pending wap order ids in a private SharedPreferences file and polls their status a
 * limited number of times. Two JSON maps live in that file: AllWapOrderId maps each target to a
 * comma-joined list of order ids, and ALLWAPTARGET maps each target to its check count as a
 * string. Every method reads the whole JSON, changes the map and commits it back.
 * checkOderIdStatus() registers the result listener once, then for each stored target raises its
 * count and either drops the target or asks LWHttpUtil to check its orders. A successful check
 * removes the target and reports paid orders to LwStatistics.
 */
package com.qm.proxy.framework.recharge.wap;

import android.content.Context;
import android.content.SharedPreferences;

import com.qm.proxy.framework.LcwwProxyConfig;
import com.qm.proxy.framework.listener.LWListener;
import com.qm.proxy.framework.plugin.LwStatistics;
import com.qm.proxy.framework.util.LWHttpUtil;
import com.qm.proxy.framework.util.UserDateCacheUtil;
import com.qm.proxy.openapi.WDSdk;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LcwwOrderId {
    private final static String LCWW_WAPORDERIDINFO = "LCWWGlobalWapOrderInfo";
    private final static String LCWW_WAPALLRODERID = "AllWapOrderId";
    private final static String LCWW_WAPTARGET = "ALLWAPTARGET";
    /**
     * A target whose check count reaches 6 stops being checked, so each target gets at most five
     * status requests.
     */
    public static final int OrderIdRecordMax = 6;

    /**
     * A missing or empty stored string starts a fresh map. Adding "B" to a target holding "A"
     * stores "A,B"; a new target stores just "B".
     */
    public static void addOrderId(Context mCtx,String target,String OrderId) {
        SharedPreferences wapOderIdList = mCtx.getSharedPreferences(LCWW_WAPORDERIDINFO, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = wapOderIdList.edit();
        String strorderlist = wapOderIdList.getString(LCWW_WAPALLRODERID,null);
        Map<String, String> mMap = null;
        if(strorderlist == null || "".equals(strorderlist)) {
            mMap = new HashMap<String, String>();
        }else {
            String pushmessage = new String(strorderlist);
            mMap = UserDateCacheUtil.getMapForJson(pushmessage);
        }

        if(mMap.containsKey(target)) {
            String orderId = mMap.get(target);
            mMap.remove(OrderId);
            mMap.put(target, orderId+","+OrderId);
        }else {
            mMap.put(target, OrderId);
        }

        editor.putString(LCWW_WAPALLRODERID, new JSONObject(mMap).toString());
        // commit() writes synchronously, so the next read in the same call chain sees the change.
        editor.commit();
    }


    /**
     * Returns the new count for target. An absent target gives 1 and stores "1"; a stored "5"
     * gives 6, which meets OrderIdRecordMax, so the entry is removed and the next call starts
     * again at 1.
     */
    public static int addOrderIdTime(Context mCtx,String target) {
        SharedPreferences wapOderIdList = mCtx.getSharedPreferences(LCWW_WAPORDERIDINFO, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = wapOderIdList.edit();
        String strorderlist = wapOderIdList.getString(LCWW_WAPTARGET,null);
        Map<String, String> mMap = null;
        if(strorderlist == null || "".equals(strorderlist)) {
            mMap = new HashMap<String, String>();
        }else {
            String pushmessage = new String(strorderlist);
            mMap = UserDateCacheUtil.getMapForJson(pushmessage);
        }

        int num = 1;
        if(mMap.containsKey(target)) {
            num = Integer.parseInt(mMap.get(target))+1;
        }

        if(num>=OrderIdRecordMax) {
            mMap.remove(target);
        }else {
            mMap.put(target, ""+num);
        }

        editor.putString(LCWW_WAPTARGET, new JSONObject(mMap).toString());
        editor.commit();
        return num;
    }



    /**
     * Drops the target's order list only; its count under ALLWAPTARGET is left untouched.
     */
    public static void removeOrderId(Context mCtx,String target) {
        SharedPreferences wapOderIdList = mCtx.getSharedPreferences(LCWW_WAPORDERIDINFO, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = wapOderIdList.edit();
        String strorderlist = wapOderIdList.getString(LCWW_WAPALLRODERID,null);
        Map<String, String> mMap = null;
        if(strorderlist == null || "".equals(strorderlist)) {
            mMap = new HashMap<String, String>();
        }else {
            String pushmessage = new String(strorderlist);
            mMap = UserDateCacheUtil.getMapForJson(pushmessage);
        }

        if(mMap.containsKey(target)) {
            mMap.remove(target);
        }

        editor.putString(LCWW_WAPALLRODERID, new JSONObject(mMap).toString());
        editor.commit();
    }

    public static void removeAllOrderId(Context mCtx) {
        SharedPreferences wapOderIdList = mCtx.getSharedPreferences(LCWW_WAPORDERIDINFO, Context.MODE_PRIVATE);


        SharedPreferences.Editor editor = wapOderIdList.edit();

        // The empty string is read back by the other methods as "no data", giving an empty map;
        // the counts are not cleared.
        editor.putString(LCWW_WAPALLRODERID, "");
        editor.commit();
    }

    public static void checkOderIdStatus(){
        // The listener is installed only when none is set, so repeated calls do not replace it.
        if(LcwwProxyConfig.getCheckOrderListener() == null) {
            LcwwProxyConfig.setCheckOrderListener(new LWListener.onCheckOrderListener() {
                @Override
                public void onFinished(int state, String target, JSONObject jsobj) {
                    // State 1 removes the target first, then reports every returned order whose
                    // status is 1 as a payment with its order id, channel, currency and money.
                    if(state == 1) {
                        removeOrderId(WDSdk.getInstance().getActivity(),target);
                        int code = jsobj.optInt("code");
                        JSONArray checkArray = jsobj.optJSONArray("data");
                        for(int i = 0 ; i < checkArray.length() ; i++){
                            try {
                                JSONObject tempOrder = (JSONObject) checkArray.get(i);
                                int status = tempOrder.optInt("status");
                                String orderid = tempOrder.optString("orderid");
                                String currency = tempOrder.optString("currency");
                                String money = tempOrder.optString("money");
                                String area = tempOrder.optString("area");
                                String channel = tempOrder.optString("channel");
                                String partner = tempOrder.optString("partner");
                                if(status == 1){
                                    LwStatistics.getInstance().setPayment("","",orderid,channel,currency,money);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }

        SharedPreferences wapOderIdList = WDSdk.getInstance().getActivity().getSharedPreferences(LCWW_WAPORDERIDINFO, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = wapOderIdList.edit();
        String strorderlist = wapOderIdList.getString(LCWW_WAPALLRODERID,null);
        Map<String, String> mMap = null;
        if(strorderlist == null || "".equals(strorderlist)) {
            mMap = new HashMap<String, String>();
        }else {
            String pushmessage = new String(strorderlist);
            mMap = UserDateCacheUtil.getMapForJson(pushmessage);
        }

        // The map is a snapshot read from preferences. removeOrderId rewrites the stored JSON, not
        // this map, so the iteration is not disturbed.
        Iterator<Map.Entry<String, String>> iterator = mMap.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String target = entry.getKey();
            String OrderList = entry.getValue();
            // On the sixth pass for a target the count returns 6, so its orders are dropped
            // instead of checked.
            int num = LcwwOrderId.addOrderIdTime(WDSdk.getInstance().getActivity(),target);
            if(num >= OrderIdRecordMax) {
                LcwwOrderId.removeOrderId(WDSdk.getInstance().getActivity(),target);
            }else {
                LWHttpUtil.checkOrderIdStatus(WDSdk.getInstance().getActivity(),target,OrderList);
            }
        }
    }
}
