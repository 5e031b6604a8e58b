/*
 * Holds a saved account's name, password, login time count, login type, phone and ext, and renders
 * the first three as one brace string through toJson.
 */
package com.cybenia.user;

public class UserInfo {
	private String userName;
	private String userPassword;
	private long loginTimes;
	private int loginType = 0;
	private String phone;
	private String ext;
	
	public UserInfo() {
		
	}
	public UserInfo(String userName ,String userPassword){
		this.userName = userName;
		this.userPassword = userPassword;
	}
	public String getExt() {
		return ext;
	}
	/**
	 * Autoboxes the primitive field, so the result is never null; setLoginTimes unboxes its
	 * argument and throws NullPointerException on null.
	 */
	public Long getLoginTimes() {
		return loginTimes;
	}
	public int getLoginType() {
		return loginType;
	}
	public String getPhone() {
		return phone;
	}
	public String getUserName() {
		return userName;
	}
	public String getUserPassword() {
		return userPassword;
	}
	public void setExt(String ext) {
		this.ext = ext;
	}
	public void setLoginTimes(Long loginTimes) {
		this.loginTimes = loginTimes;
	}
	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}
	/**
	 * For name "a", password "b" and 3 login times, the result is
	 * {userName:"a",userPassword:"b",times:"3"}; a null field prints as the text null.
	 */
	public String toJson(){
		return "{userName:\"" + userName + "\",userPassword:\"" + userPassword + "\",times:\"" + loginTimes + "\"}";
	}
}
