/*
 * Drives Tencent YSDK login through static state only, so every caller shares one login session.
 * initSDK must run first: it stores the activity, reads rate, balance, sub-channel and
 * login-server settings from cpInfo, picks the release or test environment, forwards lifecycle
 * events to YSDKApi and starts YSDK with the launch intent. userLogin then either reuses a saved
 * QQ or WX login record and passes its tokens to loginToGame, or shows a popup whose choice starts
 * YSDKApi.login. loginToGame tags the platform and calls getAccessToken, which posts the r_ fields
 * to the login server and records the returned id, prefix and type.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.peltetra.Util.SdkHttpListener;
import com.peltetra.framework.util.IniReader;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.Hashtable;

public class TencentWrapper {
	private static final String SDK_VERSION 		= "2.8.1a_2.5.0g";
	private static final String PLUGIN_VERSION		= "2.0.1";
	private static final String PLUGIN_ID			= "100551";
	private static final String SDK_SERVER_NAME 	= "tencent";
	private static final String LOG_TAG 			= "TencentWrapper";

	private static Activity mContext = null;
	
	/**
	 * mTcEnvironment holds "release" or "test", and mTcRate and mTcChenkBalance come from cpInfo.
	 * mPf, mPfKey and mPayToken are filled only on the saved-record path in userLogin.
	 */
	public static String mTcEnvironment, mTcRate, mTcChenkBalance, mPf, mPfKey,mPayToken;
	private static Handler mHandler;
	private static String mAuthLoginServer;
	/**
	 * Starts at ePlatform.None.val() and is replaced by the login record's platform in userLogin;
	 * loginToGame and the pay-token choice switch on the values 1 and 2.
	 */
	public static int _tencentPlatform = ePlatform.None.val();
	public  static String _Platform = "YSDK_QQ";
	public static String subChannel = "";
	private static String	userIDPrefix = "";
	private static String 	userType = "";
	private static String	r_sdkserver_name ="tencent";
	/**
	 * Login request fields formatted by UserWrapper.formatLoginRequestData in getAccessToken.
	 * userLogin fills r_pid and the tokens, loginToGame sets r_customData, and initSDK sets r_ext1
	 * in the test environment.
	 */
	public static  String  r_token = "";
	public static  String  r_refresh_token = "";
	public static  String  r_pid = "";
	private static  String  r_nickname = "";
	private static  String  r_userType = "1";
	public static String  r_customData = "";
	private static  String r_login_time = "";
	public static  String r_sign = "";
	public static  String  r_platform_sdk_data = "";
	public static  String  r_ext1 = "";
	public static  String  r_ext2 = "";
	public static  String  r_ext3 = "";
	/**
	 * Stops loginToGame from starting a second exchange; loginToGame sets it, and userLogin or the
	 * arrival of a server response clears it.
	 */
	public static boolean loginToGameFlag = false;
	
	// Set when a platform was picked, so dismissing the popup is not reported as a cancel
	private static boolean notLoginCancel = false;

	private static  String _pid = "";

	private static boolean sIsLogined = false;
	private static boolean sIsInited  = false;
	
	
	public static String getSDKServerName() {
		return SDK_SERVER_NAME;
	}
	
	/**
	 * Plain concatenation: prefix "ab" with id "42" returns "ab42".
	 */
	public static String getUserIDWithPrefix() {
		return getUserIDPrefix() + getUserID();
	}
	
	public static String getUserIDPrefix() {

		return userIDPrefix;

	}
	
	public static void setUserIDPrefix(String theUserIDPrefix) {
		userIDPrefix = theUserIDPrefix;
	}
	
	public static String getLoginUserType() {

		return userType;
	}
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncation; at density 1.5, 187 dp gives
	 * 280.5 + 0.5 = 281 px.
	 */
	public static int convertDipToPx(Context context, int dp){
		float scale = context.getResources().getDisplayMetrics().density;
		return (int)(dp * scale + 0.5f);
	}

	/**
	 * Reports code 2 with the parsed login text, 5 when the reply does not parse, and -1 on a
	 * transport error.
	 */
	private static void getAccessToken(final Context context, final ILoginCallback  callback){
		Hashtable<String, String> params = new Hashtable<String, String>();
		// Hashtable rejects null values, so this put throws NullPointerException if initSDK has
		// not stored an oauthLoginServer value.
		params.put("server_url", mAuthLoginServer);
		params.put("rsdk_param",UserWrapper.formatLoginRequestData(r_sdkserver_name, r_token, r_refresh_token, r_pid, r_nickname, r_userType, r_customData, r_login_time, r_sign, r_platform_sdk_data, r_ext1, r_ext2, r_ext3).toString());
		UserWrapper.getAccessToken(context, params, new SdkHttpListener(){

			@Override
			public void onError() {
				callback.onFailed(-1, "getAccessToken onError");
			}

			@Override
			public void onResponse(String response) {
				loginToGameFlag = false;
				Log.e("getAccessToken response=",response);
				LoginCallbackDataInfo loginInfo = UserWrapper.handlerLoginDataFromServer(response,callback);
				if (null != loginInfo) {
					setIsLogined(true);
					setUserIDPrefix(loginInfo.pid_prefix);
					userType = loginInfo.user_type;
					// An empty or missing pid keeps the id from an earlier login instead of
					// clearing it.
					if (loginInfo.pid!=null&& !loginInfo.pid.isEmpty()) {
						_pid = 	loginInfo.pid;
					}
					callback.onSuccessed(2, loginInfo.toString());
				}else{
					setIsLogined(false);
					callback.onFailed(5, "status fail");
				}
			}
			
		});
	}
	
	public static String getPluginId() {
		return PLUGIN_ID;
	}
	
	public static String getPluginVersion() {
		return PLUGIN_VERSION;
	}
	
	public static String getSDKVersion() {
		return SDK_VERSION;
	}
	
	
	
	/**
	 * Integer.parseInt throws NumberFormatException when tcRate was absent from cpInfo or is not a
	 * whole number.
	 */
	public static int getTcRate() {
		return Integer.parseInt(mTcRate);
	}

	public static String getUserID() {
		return _pid;
	}

	/**
	 * Builds a dialog from the same layout as initPopupWindow, but its two option views only print
	 * a label and start no login. The dialog is shown before the layout is set as its window
	 * content.
	 */
	public static Dialog initAlertDialog(Context context){
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		int resId = context.getResources().getIdentifier("tencent_rsdk_platform_popup", "layout", context.getPackageName());

		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout layout = (LinearLayout)inflater.inflate(resId, null);

		dialog.show();
		layout.getChildAt(0).setOnClickListener(new View.OnClickListener(){
			@Override	
			public void onClick(View arg0) {
				System.out.println("手Q");
			}});

		layout.getChildAt(1).setOnClickListener(new View.OnClickListener(){
			@Override	
			public void onClick(View arg0) {
				System.out.println("微信");
			}});
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setContentView(layout);
		return dialog;
	}
	
	 /**
	  * Child 0 of the inflated layout reports code 1 with "qq" and child 1 reports code 2 with
	  * "wx", so the layout needs at least two children. Each click sets notLoginCancel before
	  * dismissing, so the dismiss listener skips the cancel report. Any other dismissal reports
	  * code 6 through UserTencent.actionResult.
	  */
	 public static PopupWindow initPopupWindow(final Context context,final ILoginCallback callback){
		final PopupWindow popupWindow = new PopupWindow(context);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
					if (notLoginCancel) {
					}else{
						UserTencent.actionResult(6, "login cancel");
					}
					// Resetting here makes the next popup treat a dismissal as a cancel again.
					notLoginCancel = false;
			}

		});
		// Layout and background are looked up by resource name at runtime in the app's package, so
		// both resources must exist under these names.
		int resId = context.getResources().getIdentifier("tencent_rsdk_platform_popup", "layout", context.getPackageName());
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout layout = (LinearLayout)inflater.inflate(resId, null);

		layout.getChildAt(0).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				System.out.println("手Q");
				notLoginCancel = true;
				callback.onSuccessed(1, "qq");
				popupWindow.dismiss();
			}});

		layout.getChildAt(1).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				System.out.println("微信");
				notLoginCancel = true;
				callback.onSuccessed(2, "wx");
				popupWindow.dismiss();
			}});

		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("tencent_rsdk_bg", "drawable", context.getPackageName())));
		popupWindow.setContentView(layout);

		popupWindow.setWidth(convertDipToPx(context, 187));
		popupWindow.setHeight(convertDipToPx(context, 147));

		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
		return popupWindow;
	}
	 /**
	  * Returns true at once if already initialised, so later cpInfo values and activities are
	  * ignored. The lifecycle callback is registered and the login server stored before
	  * YSDKApi.onCreate. sIsInited is set last, so an exception from YSDK leaves the class
	  * uninitialised and open to a retry.
	  */
	 public static boolean initSDK(Activity activity,	Hashtable<String, String> cpInfo) {

			
			if (sIsInited){
				return sIsInited; 
			}
			 
			mContext = activity;

			mTcRate = cpInfo.get("tcRate");
			mTcChenkBalance = cpInfo.get("tcCheckBalance");
			//二级渠道号
			subChannel = cpInfo.get("tencentSubChannel");
			System.out.println("subChannel:" + subChannel);
			// Release is the default; any exception thrown while reading the ini file is swallowed
			// and leaves this setting.
			mTcEnvironment = "release";

			// A test YSDK_URL in ysdkconf.ini switches to the test environment
			try {

				IniReader iniReader = new IniReader(mContext,
						"ysdkconf.ini", false);
				if (iniReader.getPropertyValue("YSDK_URL").contains("test")) {
					Log.e(LOG_TAG,"Darling,you are in debug mode");
					r_ext1 = "test";
					mTcEnvironment = r_ext1;
				}
			} catch (Exception e) {

			}

			PluginWrapper.setActivityCallback(new IActivityCallback() {

				@Override
				public void onActivityResult(int requestCode, int resultCode,
						Intent data) {
					YSDKApi.onActivityResult(requestCode, resultCode,data);
				}

				@Override
				public void onCreate(Bundle savedInstanceState) {

				}

				@Override
				public void onDestroy() {
					// Lifecycle calls pass the activity stored by initSDK, not the one raising the
					// event.
					YSDKApi.onDestroy(mContext); 
				}

				@Override
				public void onNewIntent(Intent intent) {
					Log.d(LOG_TAG,"LoginPlatform is not Hall");
					YSDKApi.handleIntent(intent);
				}

				@Override
				public void onPause() {
					YSDKApi.onPause(mContext);
				}

				@Override
				public void onRestart() {
					YSDKApi.onRestart(mContext);
				}

				@Override
				public void onResume() {
					YSDKApi.onResume(mContext);
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onStop() {
					YSDKApi.onStop(mContext);
				}

				@Override
				public void onBackPressed() {
				}

				@Override
				public void onConfigurationChanged(Configuration newConfig) {
				}

				@Override
				public void onSaveInstanceState(Bundle outState) {
				}


			
				@Override
				public void onWindowFocusChanged(boolean hasFocus) {
				}


				
			});
			mAuthLoginServer = cpInfo.get("oauthLoginServer");
			YSDKApi.onCreate(mContext);
			YSDKApi.handleIntent(mContext.getIntent());
			sIsInited = true;
			return sIsInited;
	}
	 
	 public static boolean isInited(){
		 return sIsInited;
	 }
	 
	 public static boolean isLogined() {
			return sIsLogined;
		}
	 public static void logout(Context context){
		 Log.w(LOG_TAG,"ysdk logout");
		 YSDKApi.logout();
	 }
	 
	 
	 public static boolean networkReachable(Context context) {
	        boolean netState = false;  
	   	 
	        try {  
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
				NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();  
				
				if (activeNetInfo != null){
					netState = activeNetInfo.isAvailable();  
	    	  	} 
			} catch (Exception e) {
				Log.e("getActiveNetworkInfo", e.getMessage());
				e.printStackTrace();
			}  
	        
	        return netState;  
	    }

	 public static void setIsLogined(boolean isLogined) {
			TencentWrapper.sIsLogined = isLogined;
		} 

	 /**
	  * Clears the logged-in state and the loginToGame guard, so the next loginToGame runs a fresh
	  * exchange. A saved record for platform 1 or 2 with flag 0 is reused directly, and its result
	  * goes to UserTencent.loginCallback. Otherwise a popup is shown centred on the activity's
	  * root view, and its choice calls YSDKApi.login for QQ (code 1) or WX (code 2); no server
	  * exchange starts here. context must be an Activity for the popup.
	  */
	 public static void userLogin(final Context context)
	 {
		 setIsLogined(false);
		 loginToGameFlag = false;
    	UserLoginRet ret = new UserLoginRet();
	   	int platform = YSDKApi.getLoginRecord(ret);
        Log.w(LOG_TAG,"quick login platform:"+ ret.platform+",ret.flag:"+ ret.flag);
    	if(platform == 1|| platform == 2){
    		if ( ret.flag == 0){
    			r_pid = ret.open_id;
    			
    			r_token = ret.getAccessToken();
    			r_refresh_token = ret.getRefreshToken();
    			TencentWrapper._tencentPlatform = ret.platform;
    			// Platform 1 takes the record's pay token, and platform 2 uses the access token as
    			// the pay token; any other value leaves mPayToken as it was.
    			switch (_tencentPlatform) {
				case 1:
					mPayToken = ret.getPayToken();
					break;
				case 2:
					mPayToken = ret.getAccessToken();
					break;
				default:
					break;
				}
    			mPf = ret.pf;
    			mPfKey = ret.pf_key;
    			Log.d(LOG_TAG,"TencentWrapper.mPfKey set");
    			loginToGame(context, UserTencent.loginCallback);
    			return;
    		}
    	}
    	ILoginCallback platformCallback = new ILoginCallback (){

			@Override
			public void onFailed(int code, String msg) {
				
			}
			@Override
			public void onSuccessed(int code, String msg) {
				switch (code) {
				case 1:
					YSDKApi.login(ePlatform.QQ);
					break;
				case 2:
					YSDKApi.login(ePlatform.WX);
					break;
				default:
					break;
				}
			}
    		
    	};
    
         PopupWindow pw = initPopupWindow(context,platformCallback);
        pw.showAtLocation(((Activity) context).getWindow().getDecorView().getRootView(), Gravity.CENTER,0,0);
   }
	 /**
	  * The flag is set before the exchange and makes repeated calls return until a response
	  * arrives or userLogin clears it. A _tencentPlatform of 1 or 2 sets r_customData and
	  * _Platform to the QQ or WX tag; other values keep the previous tags. If already logged in,
	  * the method returns without a request and leaves the flag set.
	  */
	 public static void loginToGame(final Context context,ILoginCallback callback){
		 if (loginToGameFlag == true) {
			 return;
		 }
		 loginToGameFlag = true;
		 switch (_tencentPlatform) {
			case 1:
				r_customData = "YSDK_QQ";
				_Platform = "YSDK_QQ";
				break;
			case 2:
				r_customData = "YSDK_WX";
				_Platform = "YSDK_WX";
				break;
			default:
				break;
		}
		if (sIsLogined) {
			Log.e(LOG_TAG,"ysdk onresume login,return");
			return;
		}
		getAccessToken(context,callback);
	}
}
