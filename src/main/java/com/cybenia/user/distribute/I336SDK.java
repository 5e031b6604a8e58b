package com.cybenia.user.distribute;

import android.app.Activity;

/**
 * Filename: I336SDK.java
 * 
 * Description： I336
 *
 */
public interface I336SDK extends IAldThird, IThirdUser {
	/**
	 * 设置twoToOne
	 * 
	 * @param activity   GameSdkImpl.getInstance().mActivity
	 * @param paramsJson  订单数据
	 * @param resInfocallback  IResultInfoWithCallback
	 */
	void payWithCallBack(Activity activity, String paramsJson, IResultInfoWithCallback resInfocallback);
	
	/**
	 * Only these store-facing interfaces declare review; IAldThird itself does not require it.
	 */
	void review(boolean isGlobal,Activity activity);

	/**
	 * Takes just the Activity, so any store target must come from the implementation.
	 */
	void transferToAppStore(Activity activity);

}
