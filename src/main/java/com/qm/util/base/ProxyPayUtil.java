/*
 * Groups the types a payment flow passes around. These are a result-code enum, a mutable PayResult
 * holding one code, and a callback that reports an order id with that result and a message.
 * OrderInfo is a plain bean describing the order, goods, server, role, channel and CP fields. Its
 * constructor fills every string field with an empty string except currencyType, which starts as
 * USD. channelExtParam starts as null, so the string getters return non-null values until a setter
 * stores null.
 */
package com.qm.util.base;

import org.json.JSONObject;

public class ProxyPayUtil {
	
    /**
     * 支付接口返回结果码
     */
    public static enum RetEnum {
        SUCCESS,
        CANCEL,
        DEALING,
        PARSE_FAIL,
        PAY_FAIL,
        NETWORK_FAIL,
        /**
         * Value a new PayResult holds until setRetCode is called.
         */
        UNKONW
    }

    public static final int PAYTYPECHANNEL = 1;
    public static final int PAYTYPEAKPAY = 2;
    public static final int PAYTYPEALL = 3;
    /**
     * 支付结果
     */
    public static class PayResult {
        /**
         * Starting at UNKONW means a result whose code was never set reads as UNKONW instead of
         * null.
         */
        private RetEnum retCode = RetEnum.UNKONW;

        public PayResult() {

        }

        public RetEnum getRetCode() {
            return retCode;
        }
        public void setRetCode(RetEnum retCode) {
            this.retCode = retCode;
        }
    }
    /**
     * 支付结果回调
     */
    public static interface PayRetCallback {
        /**
         * The code travels inside payResult, while retMsg carries the accompanying text for the
         * same order id.
         */
        public void onPayResult(String orderId, PayResult payResult, String retMsg);
    }


    /**
     * 订单信息对象封装类
     */
    public static class OrderInfo {
        /* SDK订单号 */
        private String orderId;
        /* 商品编号 */
        private String goodsId;
        /* 商品名称 */
        private String goodsName;
        /* 商品描述 */
        private String goodsDesc;
        /* 商品数量 */
        private int count;
        /* 商品单价 */
        private float price;
        /* 货币类型 */
        private String currencyType;
        /* 服务器id */
        private String serverId;
        /* 服务器名称 */
        private String serverName;
        /* 主角色id */
        private String roleId;
        /* 主角色名称 */
        private String roleName;
        /* 主角色等级 */
        private int roleLevel;
        /* 主角色VIP级别 */
        private String roleVip;
        /* SDK用户唯一编号 */
        private String userId;
        /* 渠道列表 */
        private String channelList;
        /* 渠道扩展参数 */
        private JSONObject channelExtParam;
        /* 渠道异步通知URL */
        private String channelNotifyUrl;
        /* CP订单号 */
        private String cpOrderId;
        /* CP透传参数 */
        private String cpExtParam;
        /* CP充值异步回调URL */
        private String cpPayNotifyUrl;

        /**
         * With no setters called, an order describes one item at price 0 in USD, with every text
         * field empty.
         */
        public OrderInfo() {
            orderId = "";
            goodsId = "";
            goodsName = "";
            goodsDesc = "";
            count = 1;
            // A float, so a price such as 0.1 is held only approximately; no total is computed
            // from count and price here.
            price = 0;
            currencyType = "USD";
        	userId = "";
            serverId = "";
            serverName = "";
            roleId = "";
            roleName = "";
            roleLevel = 0;
            roleVip = "";
            channelList = "";
            // Unlike the string fields this starts null, so callers must check getChannelExtParam
            // before reading from it.
            channelExtParam = null;
            channelNotifyUrl = "";
            cpOrderId = "";
            cpExtParam = "";
            cpPayNotifyUrl = "";
        }

        public String getOrderId() {
            return orderId;
        }

        public String getGoodsId() {
            return goodsId;
        }
        public String getGoodsName() {
            return goodsName;
        }
        public String getGoodsDesc() {
            return goodsDesc;
        }
        public int getCount() {
            return count;
        }
        public float getPrice() {
            return price;
        }

        public String getServerId() {
            return serverId;
        }
        public String getServerName() {
            return serverName;
        }
        public String getUserId() {
            return userId;
        }
        public String getRoleId() {
            return roleId;
        }
        public String getRoleName() {
            return roleName;
        }
        public int getRoleLevel() {
            return roleLevel;
        }
        public String getRoleVip() {
            return roleVip;
        }

        public String getChannelList() {
            return channelList;
        }
        /**
         * Returns the same JSONObject the setter stored, so changes made through it are visible to
         * every holder of the order.
         */
        public JSONObject getChannelExtParam() {
            return channelExtParam;
        }
        public String getChannelNotifyUrl() {
            return channelNotifyUrl;
        }
        public String getCpOrderId() {
            return cpOrderId;
        }
        public String getCpExtParam() {
            return cpExtParam;
        }
        public String getCpPayNotifyUrl() {
            return cpPayNotifyUrl;
        }


        /**
         * Setters store values as given, so passing null replaces the empty-string default with
         * null.
         */
        public void setOrderId(String mOrderId) {
            orderId = mOrderId;
        }
        public void setGoodsId(String mGoodsId) {
            goodsId = mGoodsId;
        }
        public void setGoodsName(String mGoodsName) {
            goodsName = mGoodsName;
        }
        public void setGoodsDesc(String mGoodsDesc) {
            goodsDesc = mGoodsDesc;
        }
        /**
         * No range check: zero or negative counts are stored unchanged.
         */
        public void setCount(int mCount) {
            count = mCount;
        }
        /**
         * No range check: negative prices are stored unchanged.
         */
        public void setPrice(float mPrice) {
            price = mPrice;
        }
        public void setServerId(String mServerId) {
            serverId = mServerId;
        }
        public void setServerName(String mserverName) {
            serverName = mserverName;
        }
        public void setUserId(String mUserId) {
            userId = mUserId;
        }
        public void setRoleId(String mRoleId) {
            roleId = mRoleId;
        }
        public void setRoleName(String mRoleName) {
            roleName = mRoleName;
        }
        public void setRoleLevel(int mRoleLevel) {
            roleLevel = mRoleLevel;
        }
        public void setRoleVip(String mRoleVip) {
            roleVip = mRoleVip;
        }

        public void setChannelList(String mChannelList) {
            channelList = mChannelList;
        }
        /**
         * Keeps the caller's reference rather than a copy, so later edits to that object appear
         * through getChannelExtParam.
         */
        public void setChannelExtParam(JSONObject mChannelExtParam) {
            channelExtParam = mChannelExtParam;
        }
        public void setChannelNotifyUrl(String mChannelNotifyUrl) {
            channelNotifyUrl = mChannelNotifyUrl;
        }
        public void setCpOrderId(String mCpOrderId) {
            cpOrderId = mCpOrderId;
        }

        public void setCpExtParam(String mCpExtParam) {
            cpExtParam = mCpExtParam;
        }
        public void setCpPayNotifyUrl(String mCpPayNotifyUrl) {
            cpPayNotifyUrl = mCpPayNotifyUrl;
        }

        public String getCurrencyType() {
            return currencyType;
        }

        public void setCurrencyType(String currencyType) {
            this.currencyType = currencyType;
        }
    }
}
