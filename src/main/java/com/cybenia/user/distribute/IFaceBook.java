/*
 * Declares a third-party login and payment provider that adds fan page, invite and share actions,
 * each answering through an IResultInfoCallBack, plus an Application-level setup hook.
 */
package com.cybenia.user.distribute;

import android.app.Activity;
import android.app.Application;

public interface IFaceBook extends IAldThird, IThirdUser {

	void fansHome(Activity activity, Object obj, IResultInfoCallBack callBack);

	void invite(Activity activity, Object obj, IResultInfoCallBack callBack);

	void share(Activity activity, Object obj, String shareText,
			IResultInfoCallBack callBack);

	/**
	 * 初始化application
	 * 
	 * @param application
	 */
	void applicationOnCreate(Application application);
	
}
