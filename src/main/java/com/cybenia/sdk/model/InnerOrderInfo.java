/*
 * Keeps one shared copy of the order being paid: setOrderInfo copies the game's fields into the
 * singleton, and toOrderInfo copies them back out into a new OrderInfo, so reassigning fields on
 * either object afterwards does not change the other.
 */
package com.cybenia.sdk.model;

/**
 * The order being paid, kept for the pay result that arrives later.
 */
public class InnerOrderInfo extends OrderInfo {

    private static class SingletonHolder {
        private static final InnerOrderInfo INSTANCE = new InnerOrderInfo();
    }

    public static InnerOrderInfo getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private InnerOrderInfo() {
    }

    // 保存订单信息
    public void setOrderInfo(OrderInfo orderInfo) {
        copy(orderInfo, this);
    }

    // 回调给游戏的订单信息
    public OrderInfo toOrderInfo() {
        return copy(this, new OrderInfo());
    }

    /**
     * Copies field by field and returns the target; a field added to OrderInfo but not listed here
     * is dropped both when saving and when handing back.
     */
    private static OrderInfo copy(OrderInfo from, OrderInfo to) {
        to.uid = from.uid;
        to.roleId = from.roleId;
        to.roleName = from.roleName;
        to.roleLevel = from.roleLevel;
        to.serverId = from.serverId;
        to.timesTamp = from.timesTamp;
        to.sin = from.sin;
        to.callbackURL = from.callbackURL;
        to.callbackInfo = from.callbackInfo;
        to.cpOrderId = from.cpOrderId;
        to.rate = from.rate;
        to.amount = from.amount;
        to.serverName = from.serverName;
        to.producId = from.producId;
        to.productName = from.productName;
        to.productDesc = from.productDesc;
        to.isLanscape = from.isLanscape;
        to.userName = from.userName;
        to.chanleId = from.chanleId;
        // Ext is moved through its accessors instead of directly like the other fields.
        to.setExt(from.getExt());
        to.aldOrderId = from.aldOrderId;
        to.channelProductId = from.channelProductId;
        return to;
    }
}
