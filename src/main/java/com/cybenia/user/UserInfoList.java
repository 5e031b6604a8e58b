/*
 * Wraps a list of UserInfo and joins their toJson strings into one list string.
 */
package com.cybenia.user;

import java.util.ArrayList;

public class UserInfoList {
	private ArrayList<UserInfo> userInfos  = new ArrayList<UserInfo>();
	
	public UserInfoList(){
		
	}
	public UserInfoList(ArrayList<UserInfo> userInfos){
		this.userInfos = userInfos;
	}
	public ArrayList<UserInfo> getUserInfos() {
		return userInfos;
	}
	public void setUserInfos(ArrayList<UserInfo> userInfos) {
		this.userInfos = userInfos;
	}
	/**
	 * Two entries give {list:[<first>,<second>]}, with a comma only between entries; an empty list
	 * gives null rather than an empty list string.
	 */
	public String toJson(){
		StringBuffer sb = new StringBuffer();
		if(userInfos.size() > 0){
			sb.append("{list:[");
			for(int i =0 ;i<userInfos.size();i++){
				if(i == userInfos.size() -1){
					sb.append(userInfos.get(i).toJson());
				}else{
					sb.append(userInfos.get(i).toJson()).append(",");
				}
			}
			sb.append("]}");
			return sb.toString();
		}else{
			return null;
		}
	}
}
