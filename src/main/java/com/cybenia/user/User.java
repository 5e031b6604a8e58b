/*
 * Holds one account's fields, filled either through setters or by parseJson from a JSON string.
 * parseJson sets only uid, timestamp, sign, name, password, phone, email, reg_time and cpUserId.
 * Every other field is a String that stays null unless a setter or, for the six public profile
 * fields, a direct assignment gives it a value.
 */
package com.cybenia.user;

import com.cybenia.common.util.futils.FLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	/**
	 * These public profile fields start as null and are never filled by parseJson.
	 */
	public String realName = null;
	public String gender = null;
	public String phonePersonal = null;
	public String birthday = null;
	public String province = null;
	public String emailPersonal = null;
	
	private String timestamp;
	/**
	 * The only int field; parseJson fills it from user_id, and when that fails the whole User is
	 * discarded rather than left with 0.
	 */
	private int uid;
	private String activateFlag;
	private String name;
	private String password;
	private String newpassword;
	private String cpUserId;
	private String phone;
	private String mobile;
	private String email;
	/**
	 * Read with optLong, so a missing or non-numeric reg_time becomes 0 instead of failing the
	 * parse.
	 */
	private long reg_time;
	private String token;
	private String sign;
	private String weiboId;
	private String statusCode;
	private String operators;
	private String sysversion;
	private String net;

	private String phonetype;
	private String score;
	private String secret;
	private String dateline;
	private String ext;
	private String status;
	private String type;
	private String id;
	private String screen;

	private String initFromid;
	private String isauto;
	private String ishasSD;
	private String isview;

	/**
	 * Returns null rather than a partial User when the text is not a JSON object or user_id cannot
	 * be parsed as an int. optString yields "" for absent keys, so {"user_id":"42"} gives uid 42,
	 * empty strings for the other parsed text fields and reg_time 0. A missing user_id makes
	 * parseInt("") throw NumberFormatException, and the result is null. A numeric 42 also works
	 * because optString turns it into "42", but 4.5 or a value beyond the int range ends in null.
	 */
	public static User parseJson(String json) {
		User user = new User();
		try {
			FLogger.d("parse user json");
			JSONObject jo = new JSONObject(json);
			user.setUid(Integer.parseInt(jo.optString("user_id")));
			user.setTimestamp(jo.optString("timestamp"));
			user.setSign(jo.optString("sign"));

			user.setName(jo.optString("user_name"));
			user.setPassword(jo.optString("password"));

			user.setPhone(jo.optString("phone"));
			user.setEmail(jo.optString("email"));
			user.setReg_time(jo.optLong("reg_time"));

			user.setCpUserId(jo.optString("cp_user_id"));

		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
			return null;
		}

		return user;
	}

	/**
	 * The accessors below only read or write their matching field; none checks its argument.
	 */
	public String getActivateFlag() {
		return activateFlag;
	}

	public String getCpUserId() {
		return cpUserId;
	}

	public String getDateline() {
		return dateline;
	}

	public String getEmail() {
		return email;
	}

	public String getExt() {
		return ext;
	}

	public String getId() {
		return id;
	}

	public String getInitFromid() {
		return initFromid;
	}

	public String getIsauto() {
		return isauto;
	}

	public String getIshasSD() {
		return ishasSD;
	}

	public String getIsview() {
		return isview;
	}

	public String getMobile() {
		return mobile;
	}

	public String getName() {
		return name;
	}

	public String getNet() {
		return net;
	}

	public String getNewpassword() {
		return newpassword;
	}

	public String getOperators() {
		return operators;
	}

	public String getPassword() {
		return password;
	}

	public String getPhone() {
		return phone;
	}

	public String getPhonetype() {
		return phonetype;
	}

	public String getRealName() {
		return realName;
	}

	public long getReg_time() {
		return reg_time;
	}

	public String getScore() {
		return score;
	}

	public String getScreen() {
		return screen;
	}

	public String getSecret() {
		return secret;
	}

	public String getSign() {
		return sign;
	}

	public String getStatus() {
		return status;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public String getSysversion() {
		return sysversion;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getToken() {
		return token;
	}

	public String getType() {
		return type;
	}

	/**
	 * Returns 0 for a User made with new whose uid was never set.
	 */
	public int getUid() {
		return uid;
	}

	public String getWeiboId() {
		return weiboId;
	}

	public void setActivateFlag(String activateFlag) {
		this.activateFlag = activateFlag;
	}

	public void setCpUserId(String cpUserId) {
		this.cpUserId = cpUserId;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setInitFromid(String initFromid) {
		this.initFromid = initFromid;
	}

	public void setIsauto(String isauto) {
		this.isauto = isauto;
	}

	public void setIshasSD(String ishasSD) {
		this.ishasSD = ishasSD;
	}

	public void setIsview(String isview) {
		this.isview = isview;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNet(String net) {
		this.net = net;
	}

	public void setNewpassword(String newpassword) {
		this.newpassword = newpassword;
	}

	public void setOperators(String operators) {
		this.operators = operators;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPhonetype(String phonetype) {
		this.phonetype = phonetype;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setReg_time(long reg_time) {
		this.reg_time = reg_time;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setScreen(String screen) {
		this.screen = screen;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public void setSysversion(String sysversion) {
		this.sysversion = sysversion;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setWeiboId(String weiboId) {
		this.weiboId = weiboId;
	}
}
