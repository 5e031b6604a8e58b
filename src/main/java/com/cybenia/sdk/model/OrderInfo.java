/*
 * Carries one purchase between the game, the backend order call and the channel pay call. The game
 * fills in role, server, product and amount. GameSdkImpl then adds the backend order id and
 * channel product id, replaces the amount with the server's value, and, for sign-checking
 * channels, sets ext. The getters and setters do no validation, and getSin is the only getter that
 * does not return its own field. The class implements Serializable, so an instance can be written
 * by Java serialization or put into an Intent extra.
 */
package com.cybenia.sdk.model;

import java.io.Serializable;

public class OrderInfo implements Serializable {

    protected String uid;
    protected String roleId;
    protected String roleName;
    protected String roleLevel;
    protected String serverId;
    protected String timesTamp;
    protected String sin;
    protected String callbackURL;
    protected String callbackInfo;
    protected String cpOrderId;
    protected int rate;
    /**
     * Set by the game, then overwritten in showPayView with the server's amount_pay on non-"ald"
     * channels.
     */
    protected double amount;
    protected String serverName;
    protected String producId;
    protected String productName;
    protected String productDesc;

    /**
     * A boxed Boolean, so it is null until set, getLanscape can return null, and unboxing that
     * null throws NullPointerException.
     */
    protected Boolean isLanscape;
    /**
     * Starts as an empty string, while the other string fields start null.
     */
    protected String userName = "";
    protected String chanleId;


    /**
     * Private, unlike the protected fields, so subclasses reach it only through getExt and setExt.
     * GameSdkImpl fills it from the backend reply for sign-checking channels.
     */
    private String ext;

    protected String aldOrderId;//后台订单号
    protected String channelProductId;//后台channelProductId
    private String clientSecret;

    /**
     * 签名，目前始终返回空串
     *
     * @return
     */
    private String getRealSign() {
        return "";
    }

    public String getUid() {
        return uid;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getTimesTamp() {
        return timesTamp;
    }

    /**
     * Returns getRealSign's value, not the sin field that setSin stores. The stored value appears
     * only in toString.
     */
    public String getSin() {
        return getRealSign();
    }

    public String getCallbackURL() {
        return callbackURL;
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getProducId() {
        return producId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getUserName() {
        return userName;
    }

    public String getChanleId() {
        return chanleId;
    }

    public String getExt() {
        return ext;
    }

    public double getAmount() {
        return amount;
    }

    public int getRate() {
        return rate;
    }

    public Boolean getLanscape() {
        return isLanscape;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getAldOrderId() {
        return aldOrderId;
    }

    public String getChannelProductId() {
        return channelProductId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setTimesTamp(String timesTamp) {
        this.timesTamp = timesTamp;
    }

    public void setSin(String sin) {
        this.sin = sin;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    public void setCallbackInfo(String callbackInfo) {
        this.callbackInfo = callbackInfo;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setProducId(String producId) {
        this.producId = producId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setLanscape(Boolean lanscape) {
        isLanscape = lanscape;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setChanleId(String chanleId) {
        this.chanleId = chanleId;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    /**
     * No range check: negative, zero or NaN amounts are stored as given.
     */
    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setAldOrderId(String aldOrderId) {
        this.aldOrderId = aldOrderId;
    }

    public void setChannelProductId(String channelProductId) {
        this.channelProductId = channelProductId;
    }

    @Override
    public String toString() {
        // Prints the raw sin field and clientSecret, but not aldOrderId or channelProductId, so a
        // logged order leaves out the backend ids. Null fields print as null.
        return "OrderInfo{" +
                "uid='" + uid + '\'' +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", producId='" + producId + '\'' +
                ", timesTamp='" + timesTamp + '\'' +
                ", sin='" + sin + '\'' +
                ", callbackURL='" + callbackURL + '\'' +
                ", callbackInfo='" + callbackInfo + '\'' +
                ", cpOrderId='" + cpOrderId + '\'' +
                ", clientSecret='" + clientSecret + '\'' +
                ", amount=" + amount +
                ", rate=" + rate +
                ", userName='" + userName + '\'' +
                ", productName='" + productName + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", isLanscape=" + isLanscape +
                ", chanleId='" + chanleId + '\'' +
                ", ext='" + ext + '\'' +
                '}';
    }
}
