package com.cybenia.common.model;

import org.json.JSONObject;

/**
 * Init settings from the server (init/index), filled by ApiSpace.getInitData and the pay-type
 * flags by PayType.configPayTypes.
 */
public class InitResultInfo {

    private static class SingletonHolder {
        private static final InitResultInfo INSTANCE = new InitResultInfo();
    }

    public static InitResultInfo getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private InitResultInfo() {
    }

    // 分享
    public String shareUrl, shareTitle, shareImage, shareInvitation, shareFansUrl;
    // 更新
    public int updateLevel, updateWay;
    public String updateUrl, updateMsg;
    // 评价弹框：0 谷歌评级弹框
    public int show_appraise;
    public boolean float_pay_status, showFloatView, showFloatKFView, logDebug, sandBoxMode, cutPay, silentLogin;
    // "0" reports every advert event
    public String reportType = "";
    public JSONObject payTypes;
    // web pay base (cfg.urls.cut_pay)
    public String webPay;
    public String switch_cipher;
    // 支付方式开关
    public boolean myCardPay, unionPayOnline, raZer, unionPayQrcode, goGame, payerMax, google, misPay,
            rustorePay, paypal, xiaomiPay, samsungPay;
}
