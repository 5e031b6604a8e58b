package com.cybenia.user.distribute;

import android.app.Activity;

/**
 * Filename: IGoogle.java
 * 
 * Description： IGoogle
 *
 */
public interface IGoogle extends IAldThird, IThirdUser {
	/**
	 * 初始化google sdk
	 * 
	 * @param activity 主activity
	 * @param clientId  clientId
	 */
	void init(Activity activity, String clientId);

	/**
	 * 回收google sdk
	 */
	void onDestroy();

	/**
	 * 初始化google sdk onResume
	 */
	@Override
	void onResume();
	/**
	 * The init and onDestroy above are overloads, so the IAldThird forms must still be
	 * implemented.
	 */
	void review(boolean isGlobal,Activity activity);

	void transferToAppStore(Activity activity);

}
