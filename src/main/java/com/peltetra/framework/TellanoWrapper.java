/*
 * Bridges the framework's login flow to TellanoPlatform and keeps the resulting login state in
 * instance fields. initSDK stores the adapter and context, registers lifecycle forwarding and
 * starts platform init on the main thread. userLogin then opens the platform login. On success it
 * copies the token and user id into the r_ fields and calls getAccessToken, which sends them to
 * the server through UserWrapper and records the returned prefix, user type and id. Results reach
 * the caller as ILoginCallback codes: 0 or 1 for init, and 2, 5 or 6 for login. initSDK must run
 * before userLogin, because userLogin casts the stored context to Activity.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.tellano.engine.TellanoPlatform;
import com.tellano.entity.User;
import com.tellano.event.handler.UserLoginHandler;
import com.peltetra.Util.SdkHttpListener;

import java.util.Hashtable;

/**
 * Wraps TellanoPlatform login for the framework and keeps the login state it returns. getInstance
 * hands out one shared object, but the constructor is public, so other instances can still be
 * made.
 */
public class TellanoWrapper {
	/**
	 * Constant identifiers returned unchanged by getSDKVersion, getPluginVersion, getPluginId and
	 * getSDKServerName.
	 */
	private final String SDK_VERSION		= "1.0.0";
	private final String PLUGIN_VERSION		= "2.0.01.0.0";
	private final String PLUGIN_ID			= "100012";
	private final String SDK_SERVER_NAME 	= "tellano";

	private static TellanoWrapper mInstance = null;

	private static final String LOG_TAG = "TellanoWrapper";
	private boolean mDebug = false;
	private Context mContext = null;

	/**
	 * Becomes true only when getAccessToken parses a login result, or through setLogined.
	 */
	private boolean isLogined = false;
	private boolean isInited = false;
	private String sUid = "";
	private String userIDPrefix = "";
	private String userType = "";
	private InterfaceUser mUserAdapter = null;
	private InterfaceIAP	mIAPAdapter = null;

	/**
	 * Login request fields passed, in this order, to UserWrapper.getAccessTokenInfo. Only r_token
	 * and r_pid change in this class, both filled from the user object in onLoginSuccess; the rest
	 * keep these defaults.
	 */
	private String	r_sdkserver_name = "tellano";
	private String	r_token = "";
	private String	r_refresh_token = "";
	private String	r_pid = "";
	private String	r_nickname = "";
	private String	r_userType = "1";
	private String	r_customData = "";
	private String	r_login_time = "";
	private String	r_sign = "";
	private String	r_platform_sdk_data = "";
	private String	r_ext1 = "";
	private String	r_ext2 = "";
	private String	r_ext3 = "";

	public TellanoWrapper() {

	}

	/**
	 * Creates the shared instance on the first call and returns that same one afterwards;
	 * instances made with the public constructor keep their own separate fields.
	 */
	public static TellanoWrapper getInstance () {
	
		if (mInstance == null) {
			mInstance = new TellanoWrapper();
		}

		return mInstance;
	}

	/**
	 * Returns true as soon as platform init has been queued, not when it finishes; the real
	 * outcome arrives later as onSuccessed(0) or onFailed(1). A repeat call while isInited is true
	 * returns at once without init. It still stores the new context, and because the instanceof
	 * checks run before the guard, it can register an InterfaceUser or InterfaceIAP adapter. An
	 * adapter of neither type is ignored.
	 */
	public boolean initSDK(Context context, Hashtable<String, String> cpInfo, Object adapter, final ILoginCallback listener) {
		if ( adapter instanceof InterfaceUser) {
			mUserAdapter = (InterfaceUser) adapter;
		} else if ( adapter instanceof InterfaceIAP) {
			mIAPAdapter = (InterfaceIAP)adapter;
		}
		
	
		mContext = context;
		if (isInited) {
			return isInited;
		}
		isInited = true;
		setActivityCallback();

		PluginWrapper.runOnMainThread(new Runnable(){
			@Override
            public void run() {  
				TellanoPlatform.init(mContext, new TellanoPlatform.PlatformInitCompleteCallback() {  
					
					@Override
					public void onPlatformInitComplete(int code) {
						if (code == TellanoPlatform.PlatformInitCompleteCallback.SUCCESS) {
							listener.onSuccessed(0, "");
						} else {
							listener.onFailed(1, "");
							// Clearing the flag after a failed init lets a later initSDK call try
							// again instead of returning early.
							isInited = false;
						}
					}
				});
            }  
        }); 
	    
		
		return isInited;
	}
	
	/**
	 * mContext must be an Activity stored by initSDK, since it is cast for requestLogin. Cancel
	 * reports code 6 and platform failure reports code 5. Success does not call the listener
	 * directly; it hands the listener to getAccessToken, which reports the final result.
	 */
	public void userLogin(final ILoginCallback listener){
		TellanoPlatform.getInstance().getUserManager().requestLogin((Activity)mContext, new UserLoginHandler() {
			
			@Override
			protected void onUserCancel() {
				LogD("onUserCancel() invoked!");
				listener.onFailed(6, "");
			}
			
			@Override
			protected void onLoginSuccess(User user) {
				LogD("onLoginSuccess() invoked!");
				r_token = user.getToken();
				r_pid = user.getUserId();
				
				getAccessToken(listener);
				
			}
			
			@Override
			protected void onLoginFailed() {
				LogD("onLoginFailed() invoked!");
				listener.onFailed(5, "");
			}
		});
	}

	
	/**
	 * Sends the r_ fields through UserWrapper and parses the reply. A parsed result sets the login
	 * state and reports code 2 with the result's text. An unparsable reply or a transport error
	 * clears isLogined and reports code 5.
	 */
	public void getAccessToken(final ILoginCallback listener){
		Hashtable<String, String> codeInfo = UserWrapper.getAccessTokenInfo(r_sdkserver_name, r_token, r_refresh_token, r_pid, r_nickname, r_userType, r_customData, r_login_time, r_sign, r_platform_sdk_data, r_ext1, r_ext2, r_ext3);

		LogD("getAccessTokenParams:" + codeInfo.keySet());
		UserWrapper.getAccessToken(mContext, codeInfo, new SdkHttpListener() {
			
			@Override
			public void onResponse(String response) {
				LogD("getAccessToken response:" + response);
				LoginCallbackDataInfo loginInfo = UserWrapper.handlerLoginDataFromServer(response);
				if (null != loginInfo) {
					isLogined = true;
					userIDPrefix = loginInfo.pid_prefix;
					userType = loginInfo.user_type;
					sUid = loginInfo.pid;
					listener.onSuccessed(2, loginInfo.toString());
				}else{
					isLogined = false;
					listener.onFailed(5, "getAccessToken error");
				}
				
			}
			
			@Override
			public void onError() {
				isLogined = false;
				listener.onFailed(5, "getAccessToken onError");
			}
		});
		
		
		
	}
	
	
	public String getPluginVersion() {
		return PLUGIN_VERSION;
	}
	
	public String getSDKVersion() {
		return SDK_VERSION;
	}

	public String getPluginId() {
		return PLUGIN_ID;
	}

	public String getUserID() {
		return sUid;
	}

	public String getSDKServerName() {
		return SDK_SERVER_NAME;
	}

	public boolean isLogined() {
		return isLogined;
	}

	public void setLogined(boolean isLogined) {
		this.isLogined = isLogined;
	}
	
	public boolean isInited() {
		return isInited;
	}

	/**
	 * Concatenates prefix and id with no separator, so prefix "ab" and id "42" give "ab42"; both
	 * start as empty strings.
	 */
	public String getUserIDWithPrefix() {
		LogD("getUserIDWithPrefix() invoked! return: " + getUserIDPrefix() + getUserID());
		return getUserIDPrefix() + getUserID();
	}

	public String getUserIDPrefix() {
		LogD("getUserIDPrefix() invoked! return: " + userIDPrefix);
		return userIDPrefix;

	}

	public String getLoginUserType() {
		LogD("getLoginUserType() invoked! return: " + userType);
		return userType;
	}

	/**
	 * Forwards activity result, start, stop and destroy to TellanoPlatform. Destroy also releases
	 * the platform.
	 */
	protected void setActivityCallback() {
		PluginWrapper.setActivityCallback(new IActivityCallback() {

			@Override
			public void onActivityResult(int requestCode, int resultCode,
					Intent data) {
				LogD("onActivityResult()");
				TellanoPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
				
			}

			@Override
			public void onCreate(Bundle savedInstanceState) {
			
			}

			@Override
			public void onDestroy() {
				LogD("onDestroy()");
				TellanoPlatform.release();
			}

			@Override
			public void onNewIntent(Intent intent) {
				LogD("onNewIntent()");
			}

			@Override
			public void onPause() {
				LogD("onPause()");
			}

			@Override
			public void onRestart() {
				LogD("onRestart()");
			}

			@Override
			public void onResume() {
				LogD("onResume()");
			}

			@Override
			public void onStart() {
				LogD("onStart()");
				TellanoPlatform.getInstance().onActivityStart();
			}

			@Override
			public void onStop() {
				LogD("onStop()");
				TellanoPlatform.getInstance().onActivityStop();
			}

			@Override
			public void onBackPressed() {
				LogD("onBackPressed()");
			}

			@Override
			public void onConfigurationChanged(Configuration newConfig) {
				LogD("onConfigurationChanged()");
			}

			@Override
			public void onSaveInstanceState(Bundle outState) {
				LogD("onSaveInstanceState");
			}

			
			@Override
			public void onWindowFocusChanged(boolean hasFocus) {
				LogD("onWindowFocusChanged()");
			}

			
		});
	}

	/**
	 * Reports whether the active network is available. It returns false when there is no active
	 * network or when the lookup throws; the error is logged and swallowed.
	 */
	public boolean networkReachable(Context context) {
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

	/**
	 * Reads the answer from the platform's user manager, not from any field of this class.
	 */
	public boolean isTourist(){
		return TellanoPlatform.getInstance().getUserManager().isTourist();
	}

	 public void setInited(boolean isInited) {
		this.isInited = isInited;
	}

	protected void LogE(String msg, Exception e) {
    	if (null == e)
    		Log.e(LOG_TAG, msg);
    	else 
    		Log.e(LOG_TAG, msg, e);
    }
    
    /**
     * Debug logging that keeps a logging exception from escaping; if Log.d throws, the message
     * goes to LogE along with that exception.
     */
    protected void LogD(String msg) {
    	try {
            Log.d(LOG_TAG, msg);
        } catch (Exception e) {
            LogE(msg, e);
        }
    }


}
