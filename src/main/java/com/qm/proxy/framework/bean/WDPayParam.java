/*
 * Carries one purchase request as plain text fields between the game, the SDK and the payment
 * plugins. GoogleOpenApi.googlePay reads its extension as the developer payload, and LCWWPlugin
 * passes the whole object on to LCWWSDK.pay.
 */
package com.qm.proxy.framework.bean;

/**
 * One purchase: what the game sells, for which role, and the order the SDK server made for it.
 */
public class WDPayParam {
    /**
     * Every field starts as an empty string, so a getter returns "" rather than null unless a
     * caller stored null through a setter.
     */
    private String cpBill = "";
    private String productId = "";
    private String productName = "";
    private String productDesc = "";
    /**
     * The price is kept as text; nothing here parses or checks it, so its format is whatever the
     * caller sets.
     */
    private String price = "";
    private String serverId = "";
    private String serverName = "";
    private String roleId = "";
    private String roleName = "";
    private String roleLevel = "";
    private String payNotifyUrl = "";
    /**
     * Sent to Google Play as the developer payload of the billing flow, so it travels with the
     * purchase.
     */
    private String extension = "";
    private String uid = "";
    private String orderID = "";
    private String gameId = "";
    private String gameKey = "";
    private String orientation = "";
    private String payWay = "";
    private String payChannel = "";

    /**
     * Plain accessors: getters return the field as stored, and setters overwrite it with no
     * trimming or validation, null and empty text included; no setter touches another field.
     */
    public String getCpBill() {
        return cpBill;
    }

    public void setCpBill(String cpBill) {
        this.cpBill = cpBill;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Whatever form is passed in, such as "0.99" or "99", is stored unchanged; any conversion to
     * an amount happens outside this class.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public String getExtension() {
        return extension;
    }

    /**
     * GoogleOpenApi.googlePay reads this only once its product query returns, so it must be set
     * before googlePay is called and left unchanged until the billing flow launches.
     */
    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameKey() {
        return gameKey;
    }

    public void setGameKey(String gameKey) {
        this.gameKey = gameKey;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }
}
