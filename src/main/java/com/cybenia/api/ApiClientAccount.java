/*
 * Sends account requests (the login device list and mail binding) to the SDK server. Each public
 * method builds a JSON parameter object and hands it to post. post encrypts the parameters with a
 * key derived from the current time, then passes the result through ApiClient's helpers to build
 * the form map and URL and run the request.
 */
package com.cybenia.api;

import com.cybenia.common.util.encoder.EncoderUtil;
import com.cybenia.common.util.encoder.Encryption;
import com.cybenia.common.util.encoder.StrUtil;
import com.cybenia.common.util.futils.FLogger;
import com.cybenia.sdk.ApiSpace;
import com.cybenia.user.AldUserInitData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Account calls on the SDK server, in ApiClient's envelope.
 */
public class ApiClientAccount extends ApiClient {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ApiClientAccount accountClient;

    protected ApiClientAccount() {
        super();
    }

    public static ApiClientAccount getInstance() {
        if (accountClient == null) {
            accountClient = new ApiClientAccount();
        }
        return accountClient;
    }

    /**
     * 登录设备列表: decrypted data is a JSON array of {name, time}
     */
    public void loginDevice(final ApiCallBack callBack) {
        try {
            JSONObject parmsObject = new JSONObject();
            // Without a session, the request goes out with no user_id at all; with one, the
            // session's sessionId is sent as the user id.
            if (AldUserInitData.getInstance().mSession != null) {
                parmsObject.put("user_id", AldUserInitData.getInstance().mSession.sessionId);
            }
            post("user/login_device", parmsObject, callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定邮箱: answer code 0 is bound, msg is shown
     */
    public void bindMail(String email, int sessionId, String pwd, String code, final ApiCallBack callBack) {
        try {
            JSONObject parmsObject = new JSONObject();
            parmsObject.put("email", email);
            // The int sessionId goes under the same user_id key that loginDevice fills from the
            // session.
            parmsObject.put("user_id", sessionId);
            parmsObject.put("password", pwd);
            parmsObject.put("code", code);
            post("user/bind_mail", parmsObject, callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void post(String path, JSONObject parmsObject, ApiCallBack callBack) {
        // Unix time in whole seconds as text: 12345678 ms becomes "12345". The same string feeds
        // both the key and getCommonMap, so both use one timestamp.
        String timeStamp = "" + System.currentTimeMillis() / 1000;
        String md5key1 = EncoderUtil.encodeByMD5(timeStamp);
        // The MD5 text is doubled before StrUtil.getEvenStr derives from it the key passed to
        // Encryption.encrypt.
        md5key1 = md5key1 + md5key1;
        String evenKey = StrUtil.getEvenStr(md5key1);
        // Called before toString, so whatever getCommonsdkParms puts into parmsObject is part of
        // the logged and encrypted text.
        getCommonsdkParms(parmsObject);

        FLogger.d(path + " params: " + parmsObject.toString());
        String encryParms = Encryption.encrypt(parmsObject.toString(), evenKey);
        // Only the timestamp and the encrypted text go to getCommonMap; the same map is used both
        // for getUrl and for runThread.
        HashMap<String, String> parmsMap = getCommonMap(timeStamp, encryParms);
        String realUrl = getUrl(ApiSpace.getInstance().apiUrl + path, parmsMap);
        FLogger.d(path + " url: " + realUrl);
        runThread(realUrl, parmsMap, callBack);
    }
}
