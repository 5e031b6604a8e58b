/*
 * Login session data that round-trips through JSON with single-letter keys and through Java
 * serialization. buildJson writes nine fields and parseJson reads the same keys back, while
 * lastLoginTime and uuid take part in neither. toString prints every field but shows the password
 * only as asterisks or null.
 */
package com.cybenia.user;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Session implements Serializable, JsonParseInterface {
    /**
     * Fixed serialization version; data written with a different value fails to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 2L;
    public int sessionId = 0;
    public String cpUserId;//用户id
    public String userName;// 用户名
    public String password;// 密码
    public int loginType;
    public String timestamp;// 时间戳
    public String key;
    public String sign;// 签名
    public long lastLoginTime;// 最后登录时间
    public long reg_time;// 注册时间
    public String uuid;

    @Override
    public JSONObject buildJson() {
        try {
            // org.json's put with a null value removes the key, so null strings are left out and
            // parseJson turns the missing key back into null.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("a", sessionId);
            jsonObject.put("b", userName);
            jsonObject.put("c", password);
            jsonObject.put("f", loginType);
            jsonObject.put("g", timestamp);
            jsonObject.put("h", key);
            jsonObject.put("i", sign);
            jsonObject.put("l", reg_time);
            jsonObject.put("n", cpUserId);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only if put throws JSONException.
        return null;
    }

    @Override
    public String getShortName() {
        return "b";
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        // A null object leaves every field unchanged.
        if (jsonObject == null)
            return;

        try {
            // isNull is true for a missing key or a JSON null, giving 0 or null; for example
            // {"a":5,"b":"x"} yields sessionId 5, userName "x", and zero or null elsewhere.
            sessionId = jsonObject.isNull("a") ? 0 : jsonObject.getInt("a");
            userName = jsonObject.isNull("b") ? null : jsonObject.getString("b");
            password = jsonObject.isNull("c") ? null : jsonObject.getString("c");
            loginType = jsonObject.isNull("f") ? 0 : jsonObject.getInt("f");
            timestamp = jsonObject.isNull("g") ? null : jsonObject.getString("g");
            key = jsonObject.isNull("h") ? null : jsonObject.getString("h");
            sign = jsonObject.isNull("i") ? null : jsonObject.getString("i");
            reg_time = jsonObject.isNull("l") ? 0L : jsonObject.getLong("l");
            cpUserId = jsonObject.isNull("n") ? null : jsonObject.getString("n");
        } catch (JSONException e) {
            // If a value has the wrong type, fields read before it keep their new values and the
            // rest keep their old ones.
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        // loginType is printed under the label autoLogin.
        return "Session{" +
                "sessionId=" + sessionId + ", cpUserId='" + cpUserId + '\'' +
                ", userName='" + userName + '\'' +
                ", password=" + (password == null ? "null" : "'******'") +
                ", autoLogin=" + loginType +
                ", timestamp='" + timestamp + '\'' +
                ", key='" + key + '\'' +
                ", sign='" + sign + '\'' +
                ", lastLoginTime=" + lastLoginTime +
                ", reg_time=" + reg_time +
                ", uuid='" + uuid + '\'' +
                '}';
    }

}
