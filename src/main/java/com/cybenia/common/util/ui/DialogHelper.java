package com.cybenia.common.util.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cybenia.common.util.Utils;
import com.cybenia.user.view.ui.dialog.TipsDialog;

/**
 * 弹窗管理
 */
public class DialogHelper {


	/**
	 * @param activity 上下文
	 * @param aTitle 标题
	 * @param aMessage 内容
	 * @param aPositiveButton 确定按钮文字
	 */
	public static TipsDialog show(Activity activity, String aTitle, String aMessage, String aPositiveButton){
		// Same flags as showTipsOnlyNoCancel: close button shown, cancel button hidden, empty
		// cancel text.
		return showTips(activity, true, false, aTitle, aMessage, aPositiveButton, "");
	}

	/**
	 * The back key closes the dialog; a touch outside it does not.
	 */
	public static Dialog showNoticeAdDialog(Context context,String image, String url,String title){
		NoticeAdDialog dialog=new NoticeAdDialog(context,image,url,title);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	/**
	 * The frame animation starts only after show() and stops on every dismiss path, including
	 * back-key cancel when cancelable is true.
	 */
	public static Dialog showProgress(Context context,String msg,boolean cancelable) {
		final MyProgressDialog progressDialog=new MyProgressDialog(context);
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(cancelable);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				progressDialog.stopAnimation();
			}
		});
		progressDialog.show();
		progressDialog.startAnimation();
		return progressDialog;
	}

	/**
	 * When the activity is null or finishing, a TipsDialog is built but never shown, so callers
	 * still get a TipsDialog to hold.
	 */
	private static TipsDialog showTips(Activity activity,boolean showClose,boolean showCancel, String aTitle, String aMessage, String aPositiveButton, String aNegativeButton){
		//避免中途退出时，弹框报错
		if (null==activity||activity.isFinishing()){
			return new TipsDialog(activity,showClose,showCancel);
		}
		else {
			TipsDialog dialog = new TipsDialog(activity, showClose, showCancel);
			dialog.setTitleText(aTitle);
			dialog.setContentText(aMessage);
			dialog.setActionText(aPositiveButton);
			dialog.setCancelText(aNegativeButton);
			dialog.show();
			return dialog;
		}
	}

	/**
	 * @param activity 上下文
	 * @param aTitle 标题
	 * @param aMessage 内容
	 * @param aPositiveButton 确定按钮文字
	 */
	public static TipsDialog showTipsNoCloseAndNoCancel(Activity activity, String aTitle, String aMessage, String aPositiveButton){
		// Close and cancel are both hidden, so the positive button is the only action offered.
		return showTips(activity, false, false, aTitle, aMessage, aPositiveButton, "");
	}


	/**
	 * @param aTitle 标题
	 * @param aMessage 内容
	 * @param aPositiveButton 确定按钮文字
	 */
	public static TipsDialog showTipsOnlyNoCancel(Activity activity, String aTitle, String aMessage, String aPositiveButton){
		return showTips(activity, true, false, aTitle, aMessage, aPositiveButton, "");
	}


	/**
	 * @param activity 上下文
	 * @param aTitle 标题
	 * @param aMessage 内容
	 * @param aPositiveButton 确定按钮文字
	 * @param aNegativeButton 取消按钮文字
	 */
	public static TipsDialog showTipsOnlyNoClose(Activity activity, String aTitle, String aMessage, String aPositiveButton, String aNegativeButton){
		// Close is hidden and cancel is shown, so the user has to pick one of the two buttons.
		return showTips(activity, false, true, aTitle, aMessage, aPositiveButton, aNegativeButton);
	}


	public static Dialog showTranslucentBackground(Activity activity){
		// The dialog is only built here; the caller must call show().
		return new Dialog(activity,Utils.ResUtil.getResId(activity,"style","ald_Fullscreen_theme_dialog"));
	}


	/**
	 * @param activity 上下文
	 * @param aTitle 标题
	 * @param aMessage 内容
	 * @param aPositiveButton 确定按钮文字
	 * @param aNegativeButton 取消按钮文字
	 */
	public static TipsDialog showTips(Activity activity, String aTitle, String aMessage, String aPositiveButton, String aNegativeButton){
		// Close and cancel are both shown.
		return showTips(activity, true, true, aTitle, aMessage, aPositiveButton, aNegativeButton);
	}

}
