package com.cybenia.user.distribute;

import android.app.Activity;

import com.cybenia.sdk.model.RoleData;

/**
 * Filename: I338SDK.java
 * 
 * Description： I338
 *
 */
public interface I338SDK extends IAldThird, IThirdUser {

	/**
	 * 设置twoToOne
	 *
	 * @param activity
	 *            GameSdkImpl.getInstance().mActivity
	 * @param goodsName
	 *            商品名称
	 * @param resInfocallback
	 *            IResultInfoWithCallback
	 */
	void payWithCallBack(Activity activity, String goodsName,
			IResultInfoWithCallback resInfocallback);

	/**
	 * Same signature as in the other store interfaces, so callers can treat them alike.
	 */
	void review(boolean isGlobal, Activity activity);

	/**
	 * Only this interface among its siblings adds roleLogin, taking the server id beside the
	 * RoleData.
	 */
	void roleLogin(Activity activity, String serverId, RoleData roleData);

	void transferToAppStore(Activity activity);

}
