/*
 * Turns on pay-method flags in the InitResultInfo singleton, one per pay-type key that payTypes
 * does not report as null. Each check can only set a flag to true, so a flag set by an earlier
 * call stays true after a later configuration omits that key.
 */
package com.cybenia.user.view.activity;

import com.cybenia.common.model.InitResultInfo;

/**
 * 充值类型
 */

public class PayType {

    /**
     * Must run after InitResultInfo.payTypes has been filled, since every check reads it. The
     * twelve checks are independent, so their order does not matter.
     */
    public void configPayTypes() {
        InitResultInfo initResultInfo = InitResultInfo.getInstance();
        // For example, a non-null value under "my_card" sets myCardPay; a missing or null value
        // leaves the flag as it was.
        if (!initResultInfo.payTypes.isNull(MY_CARD_PAY)) {
            initResultInfo.myCardPay = true;
        }
        if (!initResultInfo.payTypes.isNull(UNION_PAY_ONLINE)) {
            initResultInfo.unionPayOnline = true;
        }
        if (!initResultInfo.payTypes.isNull(RAZER)) {
            initResultInfo.raZer = true;
        }
        if (!initResultInfo.payTypes.isNull(UNION_QRCODE_PAY)) {
            initResultInfo.unionPayQrcode = true;
        }
        if (!initResultInfo.payTypes.isNull(GO_GAME)) {
            initResultInfo.goGame = true;
        }
        if (!initResultInfo.payTypes.isNull(PAYERMAX_PAY)) {
            initResultInfo.payerMax = true;
        }
        if (!initResultInfo.payTypes.isNull(GOOGLE)) {
            initResultInfo.google = true;
        }
        if (!initResultInfo.payTypes.isNull(MIS_PAY)) {
            initResultInfo.misPay = true;
        }
        if (!initResultInfo.payTypes.isNull(RUSTORE_PAY)) {
            initResultInfo.rustorePay = true;
        }
        if (!initResultInfo.payTypes.isNull(PAYPAL)) {
            initResultInfo.paypal = true;
        }
        // Keys are matched exactly as the string constants below spell them.
        if (!initResultInfo.payTypes.isNull(XIAOMIPAY)) {
            initResultInfo.xiaomiPay = true;
        }
        if (!initResultInfo.payTypes.isNull(SAMSUNGPAY)) {
            initResultInfo.samsungPay = true;
        }
    }

    //支付类型
    // 我的卡
    public final static String MY_CARD_PAY = "my_card";
    //银联网页
    public final static String UNION_PAY_ONLINE = "chinag_on";
    //银联二维码
    public final static String UNION_QRCODE_PAY = "chinag_ewm";
    //razer
    public final static String RAZER = "razer";
    //go game
    public final static String GO_GAME = "go_game";
    //google
    public final static String GOOGLE = "goole";
    //misPay
    public final static String MIS_PAY = "mis";
    //华为支付
    public final static String HUAWEI_PAY = "huawei";
    //payer_max
    public final static String PAYERMAX_PAY = "payer_max";
    //rustore支付
    public final static String RUSTORE_PAY = "rustore";
    //one_store支付
    public final static String ONE_STORE = "one_store";
    //paypal
    public final static String PAYPAL = "pay_pal";
    //xiaomi
    public final static String XIAOMIPAY = "xiaomi";
    //samsung
    public final static String SAMSUNGPAY = "samsung";

}
