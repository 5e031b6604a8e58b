/*
 * Routes app lifecycle, login-state, logout and activity-result calls to a fixed set of
 * third-party SDK slots, one public field per interface. applicationOnCreate must run first. It
 * reads the channel id and, for the slots that match it, loads the real SDK by reflection through
 * getSDKInstance. Every other slot gets a no-op ThirdSDKDefault. Until applicationOnCreate has
 * run, the fields are null, so init, isLogged, onResume and the other methods would throw
 * NullPointerException. Each remaining method forwards its event to a chosen subset of slots, so a
 * slot that a method leaves out never sees that event.
 */
package com.cybenia.user;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.cybenia.common.conts.ConfigContans;
import com.cybenia.common.model.LoginMode;
import com.cybenia.common.model.ResultInfo;
import com.cybenia.common.util.Utils;
import com.cybenia.sdk.model.RoleData;
import com.cybenia.user.distribute.I336SDK;
import com.cybenia.user.distribute.I338SDK;
import com.cybenia.user.distribute.I345SDK;
import com.cybenia.user.distribute.I351SDK;
import com.cybenia.user.distribute.IAldThird;
import com.cybenia.user.distribute.IFaceBook;
import com.cybenia.user.distribute.IGoogle;
import com.cybenia.user.distribute.IResultInfoCallBack;
import com.cybenia.user.distribute.IResultInfoWithCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each field holds either the SDK loaded for the current channel or a ThirdSDKDefault; the fields
 * are public and assignable, so outside code can replace a slot after applicationOnCreate.
 */
public class ThirdsSDKManager {

	public IGoogle googleSDK;
	public IFaceBook facebookSDK;
	public I336SDK huaweiSDK;
	public I345SDK qooSDK;
	public I351SDK landieSDK;
	public IAldThird thirdSDK;
	public I338SDK leidianSDK;
	
	
	/**
	 * Initialises every slot with the activity; only the Google slot also receives a client id,
	 * read from the app config under ConfigContans.GOOGLE_CLIENT_ID with "" as fallback. On a
	 * ThirdSDKDefault slot both init overloads do nothing.
	 */
	public void init(Activity activity){
		googleSDK.init(activity , Utils.ConfigUtil.readConfigFromFile(activity, ConfigContans.GOOGLE_CLIENT_ID, ""));
		facebookSDK.init(activity);
		huaweiSDK.init(activity);
		qooSDK.init(activity);
		thirdSDK.init(activity);
		leidianSDK.init(activity);
		landieSDK.init(activity);
	}
	
	/**
	 * 映射用户此时自动登录类型 使用不同sdkisLogged
	 * 
	 * @param activity
	 * @param callback
	 */
	public void isLogged(Activity activity, int loginMode,
			IResultInfoCallBack callback) {
		// The value of LoginMode.getInstance().google selects googleSDK, and the literals 11, 4,
		// 16 and 19 select huaweiSDK, facebookSDK, qooSDK and landieSDK. Any other mode, including
		// any meant for thirdSDK or leidianSDK, is answered at once with a ResultInfo whose code
		// is -1 and whose data is not set, unlike the ThirdSDKDefault reply, which also carries a
		// mode.
		if (loginMode == LoginMode.getInstance().google) {
			googleSDK.isLogged(activity, callback);

		} else if (loginMode == 11) {
			huaweiSDK.isLogged(activity, callback);
		} else if (loginMode == 4) {
			facebookSDK.isLogged(activity, callback);
		}  else if (loginMode == 16) {
			qooSDK.isLogged(activity, callback);
		} else if (loginMode == 19) {
			landieSDK.isLogged(activity, callback);
		} else {
			ResultInfo resultInfo = new ResultInfo();
			resultInfo.code = -1;

			callback.onResultReceived(resultInfo);
		}
	}
	/**  
	 *   退出登录
	 * @param activity
	 * @param callback
	 */
	public void logout(Activity activity,IResultInfoCallBack callback) {
		// Only the qoo and leidian slots take part, and both get the same callback; a
		// ThirdSDKDefault slot never calls it, so on a channel where neither SDK is loaded the
		// callback is not invoked here.
		qooSDK.logout(activity,callback);
		leidianSDK.logout(activity,callback);
	}
	
	/**
	 * 页面处理 三方sdk activity结果
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @param callback
	 */
	public void onActivityResult(int requestCode, int resultCode,
			Intent data, IResultInfoCallBack callback) {
		// The result goes to four slots in turn with the same callback; googleSDK, landieSDK and
		// thirdSDK are not given activity results.
		facebookSDK.onActivityResult(requestCode, resultCode, data, callback);
		huaweiSDK.onActivityResult(requestCode, resultCode, data,
				callback);
		qooSDK.onActivityResult(requestCode, resultCode, data,
				callback);
		leidianSDK.onActivityResult(requestCode, resultCode, data,
				callback);
	}
	
	/**
	 * Only leidianSDK is told about destruction, through its onDestroy(Activity) overload.
	 */
	public void onDestroy(Activity activity) {
		leidianSDK.onDestroy(activity);
	}
	/**
	 * 把SDK中需要在activity恢复时调用的方法控制在这里
	 */
	public void onResume() {
		// facebookSDK is the one slot not resumed here, and each call uses the no-argument
		// onResume.
		thirdSDK.onResume();
		googleSDK.onResume();
		huaweiSDK.onResume();
		qooSDK.onResume();
		leidianSDK.onResume();
		landieSDK.onResume();
	}
	
	/**
	 * 三方SDK初始化也控制在这个位置            
	 * @param application
	 */
	public void applicationOnCreate(Application application) {

		
		// A channel id can match at most one of the checks below. For "331" this branch fills both
		// the Google and Facebook slots and then runs Facebook's applicationOnCreate, which does
		// nothing if loading fell back to ThirdSDKDefault.
		if (Utils.ConfigUtil.getChannelId(application).equals("331")) {
			googleSDK = (IGoogle) getSDKInstance("Google" ,  "com.cybenia.thirdsdk.AldGoogleSDK");
			
			facebookSDK = (IFaceBook) getSDKInstance("FaceBook" ,  "com.cybenia.thirdsdk.AldFaceBookSDK");
			
			facebookSDK.applicationOnCreate(application);

		} else {
			googleSDK = new ThirdSDKDefault("331");
			facebookSDK = new ThirdSDKDefault("331");
		}

		if (Utils.ConfigUtil.getChannelId(application).equals("336")) {
			huaweiSDK = (I336SDK) getSDKInstance("336" ,  "com.cybenia.thirdsdk.Ald336SDK");
			
		} else {
			huaweiSDK = new ThirdSDKDefault("336");
		}
		
		if (Utils.ConfigUtil.getChannelId(application).equals("345")) {
			qooSDK = (I345SDK) getSDKInstance("345" ,  "com.cybenia.thirdsdk.Ald345SDK");
		} else {
			qooSDK = new ThirdSDKDefault("345");
		}
		
		if (Utils.ConfigUtil.getChannelId(application).equals("338")) {
			leidianSDK = (I338SDK) getSDKInstance("338" ,  "com.cybenia.thirdsdk.Ald338SDK");

		} else {
			leidianSDK = new ThirdSDKDefault("338");
		}

		if (Utils.ConfigUtil.getChannelId(application).equals("351")) {
			landieSDK = (I351SDK) getSDKInstance("351" ,  "com.cybenia.thirdsdk.Ald351SDK");

		} else {
			landieSDK = new ThirdSDKDefault("351");
		}
		// Channels 344, 348 and 341 share one class, Ald331SDK, loaded into thirdSDK; "331" is the
		// name the default's toasts show if loading fails.
		if (Utils.ConfigUtil.getChannelId(application).equals("344")
		||Utils.ConfigUtil.getChannelId(application).equals("348")
		||Utils.ConfigUtil.getChannelId(application).equals("341")) {
			thirdSDK = getSDKInstance("331" ,  "com.cybenia.thirdsdk.Ald331SDK");
		} else {
			thirdSDK = new ThirdSDKDefault("331");
		}
	}
	
	//根据类名反射加载SDK实例，失败时返回默认实现
	public IAldThird getSDKInstance(String sdkName ,String className){
		// Calls the class's static no-argument getInstance with a null receiver, so that method
		// must be static and declared on the class itself, because getDeclaredMethod does not see
		// inherited methods. A missing class, a missing method, an inaccessible method, or an
		// exception thrown inside getInstance each yield a ThirdSDKDefault labelled with sdkName.
		try {
			Class<?> clz = Class.forName(className);
			Method method = clz.getDeclaredMethod("getInstance" , new Class[]{});
			return  (IAldThird) method.invoke(null, new Object[]{});
		} catch (ClassNotFoundException e) {
			return new ThirdSDKDefault(sdkName);
		}catch (NoSuchMethodException e) {
			return new ThirdSDKDefault(sdkName);
		} catch (IllegalAccessException e) {
			return new ThirdSDKDefault(sdkName);
		} catch (InvocationTargetException e) {
			return new ThirdSDKDefault(sdkName);
		}
		
	}
	
	/**
	 * Implements every slot interface so one class can fill any field. Setup and lifecycle calls
	 * are silent, and exist reports false while getSDKName returns null. Login, pay,
	 * transferToAppStore, review, fansHome and invite show the toast mSdkName + "sdk null , please
	 * check", so the 336 slot shows "336sdk null , please check".
	 */
	class ThirdSDKDefault implements IAldThird , IGoogle , IFaceBook ,I336SDK ,I345SDK ,I338SDK ,I351SDK{
		
		/**
		 * Used only to label the toast messages.
		 */
		private String mSdkName;

		public ThirdSDKDefault(String sdkName) {
			mSdkName  = sdkName;
		}

		@Override
		public boolean exist() {
			return false;
		}
	

		@Override
		public String getSDKName() {
			return null;
		}
		@Override
		public void init(Activity activity ,String googleClientId) {
		}
		@Override
		public void init(Activity activity) {
			
		}

	

		@Override
		public void onActivityResult(int requestCode, int resultCode,
				Intent data, IResultInfoCallBack callback) {
			
		}

		@Override
		public void onResume() {
		}

		@Override
		public void onDestroy() {
		}

	
		/**
		 * Reports not logged in: code -1 and data holding a JSON object whose "mode" key is
		 * LoginMode.getInstance().none. The callback is called even if the put fails.
		 */
		@Override
		public void isLogged(Activity activity, IResultInfoCallBack callback) {
			ResultInfo resultInfo = new ResultInfo();
			resultInfo.code = -1;
			JSONObject data = new JSONObject();
			try {
				data.put("mode", LoginMode.getInstance().none);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			resultInfo.data = data.toString();
			callback.onResultReceived(resultInfo);
		}

		@Override
		public void login(Activity activity, IResultInfoCallBack callback) {
			Utils.ToastUtil.show(activity, mSdkName+"sdk null , please check");
		}

		@Override
		public void onDestroy(Activity activity) {
			
		}

		@Override
		public void onResume(Activity activity) {
			
		}

		@Override
		public void onPause(Activity activity) {
			
		}

		/**
		 * Unlike the user actions this shows no toast, and callBack is never invoked.
		 */
		@Override
		public void logout(Activity context, final IResultInfoCallBack callBack) {
			
		}

		@Override
		public void transferToAppStore(Activity activity) {
			Utils.ToastUtil.show(activity, mSdkName+"sdk null , please check");
		}

		@Override
		public void review(boolean show ,Activity activity) {
			Utils.ToastUtil.show(activity, mSdkName+"sdk null , please check");
		}

		@Override
		public void applicationOnCreate(Application application) {
			
		}

		@Override
		public void payWithCallBack(Activity activity, String paramsJson,
				IResultInfoWithCallback callBack) {
			
		}
		@Override
		public void roleLogin(Activity activity, String sid, RoleData data) {
			
		}
		@Override
		public void fansHome(Activity activity, Object object,
				IResultInfoCallBack listener) {
			Utils.ToastUtil.show(activity, mSdkName+"sdk null , please check");
		}
		@Override
		public void goAsodesk(Activity activity) {
			
		}

		@Override
		public void pay(Activity activity, String payType,String paramsJson, IResultInfoCallBack callBack) {
			Utils.ToastUtil.show(activity, mSdkName+"sdk null , please check");
		}
		@Override
		public void invite(Activity activity, Object object,
				IResultInfoCallBack listener) {
			Utils.ToastUtil.show(activity, mSdkName+"sdk null , please check");
		}
		/**
		 * Sharing is silent too, and listener is never called.
		 */
		@Override
		public void share(Activity activity, Object object,String shareText, IResultInfoCallBack listener) {
			
			
		}
		
	}
	
	
	
}
