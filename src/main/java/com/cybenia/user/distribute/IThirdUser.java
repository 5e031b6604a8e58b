package com.cybenia.user.distribute;

import android.app.Activity;

/**
 * Filename: IThirdUser.java
 * 
 * Description： IThirdUser
 *
 */
public interface IThirdUser extends IAldThird {
	
	/**
	 * third sdk login
	 * 
	 * @param activity 主activity GameSdkImpl.getInstance().mActivity
	 * @param resInfocallback IResultInfoCallBack
	 */
	void login(Activity activity, IResultInfoCallBack resInfocallback);

	/**
	 * check logged state
	 * 
	 * @param activity  主activity GameSdkImpl.getInstance().mActivity
	 * @param resInfocallback  IResultInfoCallBack
	 */
	void isLogged(Activity activity, IResultInfoCallBack resInfocallback);

	/**
	 * third sdk logout
	 * 
	 * @param activity  主activity GameSdkImpl.getInstance().mActivity
	 * @param resInfocallback  IResultInfoCallBack
	 */
	void logout(Activity activity, IResultInfoCallBack resInfocallback);
	
}
