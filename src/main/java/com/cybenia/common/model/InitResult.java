package com.cybenia.common.model;

import com.cybenia.api.ApiClient;

import org.json.JSONObject;

/**
 * The saved init/index response: the envelope's code, and from its decrypted data the help,
 * agreement and privacy urls, the login/register switches and the init notice.
 */
public class InitResult {
    private int code;
    private String helpUrl = "";
    private String agreementUrl = "";
    private String secretUrl = "";
    private int phoneLoginCfg;
    private int regUiCfg;
    private int regAutoPwdCfg;
    private InitNotice initNotice;

    /**
     * @param json the raw response as saved by Utils.FileUtil.saveInitData
     * @return null when json is empty or not a response
     */
    public static InitResult parseJson(String json) {
        try {
            InitResult result = new InitResult();
            result.code = new JSONObject(json).getInt("code");
            if (result.code != 0) {
                return result;
            }
            JSONObject data = new JSONObject(ApiClient.getInstance().decryptResponseResult(json));
            result.helpUrl = data.optString("help_url");
            result.agreementUrl = data.optString("agreement_url");
            result.secretUrl = data.optString("secret_url");
            result.phoneLoginCfg = data.optInt("phone_login_cfg");
            result.regUiCfg = data.optInt("reg_ui_cfg");
            result.regAutoPwdCfg = data.optInt("reg_auto_pwd_cfg");
            result.initNotice = InitNotice.parseJson(data.optJSONObject("notice"));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getCode() {
        return code;
    }

    public InitNotice getInitNotice() {
        return initNotice;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public String getSecretUrl() {
        return secretUrl;
    }

    public int getPhoneLoginCfg() {
        return phoneLoginCfg;
    }

    public int getRegUiCfg() {
        return regUiCfg;
    }

    public int getRegAutoPwdCfg() {
        return regAutoPwdCfg;
    }
}
