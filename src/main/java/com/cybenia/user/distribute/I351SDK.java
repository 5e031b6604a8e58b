package com.cybenia.user.distribute;

import android.app.Activity;

/**
 * Filename: I351SDK.java
 * 
 * Description： I351
 *
 */
public interface I351SDK extends IAldThird, IThirdUser {
	/**
	 * 设置twoToOne
	 * 
	 * @param activity   GameSdkImpl.getInstance().mActivity
	 * @param goodsName  商品名称
	 * @param resInfocallback  IResultInfoWithCallback
	 */
	void payWithCallBack(Activity activity, String goodsName, IResultInfoWithCallback resInfocallback);
	
	/**
	 * Declared per interface rather than in IAldThird, so only some SDKs offer it.
	 */
	void review(boolean isGlobal,Activity activity);

	/**
	 * Takes just the Activity; the implementation decides the store target.
	 */
	void transferToAppStore(Activity activity);

}
