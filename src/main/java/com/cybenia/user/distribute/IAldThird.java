package com.cybenia.user.distribute;

import android.app.Activity;
import android.content.Intent;

/**
 * Filename: IAldThird.java
 * 
 * Description： IAldThird
 */
public interface IAldThird {

	/**
	 * 初始化第三方sdk
	 * 
	 * @param activity
	 *            主activity
	 */
	void init(Activity activity);

	/**
	 * check SDK 可用
	 * 
	 * @return boolean 可用
	 */
	boolean exist();

	/**
	 * 调用购买商品 接口
	 * 
	 * @param activity
	 *            主activity
	 * @param payType
	 *            支付类型
	 * @param resInfocallback
	 *            回调 IResultInfoCallBack
	 */
	void pay(Activity activity, String payType, String paramsJson, IResultInfoCallBack resInfocallback);

	/**
	 * 回收sdk
	 * 
	 * @param activity
	 *            主activity
	 */
	void onDestroy(Activity activity);

	/**
	 * 第三方sdk onResume
	 */
	void onResume();

	/**
	 * Overloads the no-argument onResume above, so implementers must provide both forms.
	 */
	void onResume(Activity activity);

	void onPause(Activity activity);

	/**
	 * The result is delivered through the callback passed in here, not a stored one.
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data,
			IResultInfoCallBack callBack);

	void goAsodesk(Activity mActivity);

	/**
	 * Each implementation supplies its own name string.
	 */
	String getSDKName();

}
