/*
 * Adapts Tencent YSDK login to the framework's InterfaceUser plugin contract, forwarding queries
 * to TencentWrapper and reporting outcomes through UserWrapper.onActionResult. The constructor
 * stores the activity and the instance in static fields, then schedules SDK init on the main
 * thread, which reports code 0 on success or 1 on failure. login installs a callback that maps
 * success to 2 and failure to 5, then on the main thread checks init before registering the YSDK
 * listener and starting login. logout and accountSwitch clear the same login state, and
 * actionResult lets other code report through the most recently constructed instance.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.peltetra.framework.ysdkCallback.YSDKLoginCallback;
import com.tencent.ysdk.api.YSDKApi;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class UserTencent implements InterfaceUser {

	/**
	 * Static, so each new instance overwrites the activity and instance used by every callback,
	 * including the static actionResult.
	 */
	private static Activity mActivity = null;
	private static UserTencent mUserInterface = null;
	private static boolean mDebug = false;
	private static final String LOG_TAG = "UserTencent";
	public static ILoginCallback loginCallback;
    
    public  UserTencent(Context context){
    	// The context must be an Activity, or this cast throws ClassCastException.
    	mActivity = (Activity)context;
    	mUserInterface = this;
    	configDeveloperInfo(Wrapper.getDeveloperInfo());
    }
    
    private static void LogD(String msg) {
        if (mDebug) {
            Log.d(LOG_TAG, msg);
        }
    }
    
    /**
     * Initializes the Tencent SDK on the main thread and reports the init result.
     * @param developerInfo
     */
    private void configDeveloperInfo(final Hashtable<String, String> developerInfo) 
    {
        LogD("initDeveloperInfo invoked " + developerInfo.toString());
    	
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if(TencentWrapper.initSDK(mActivity, developerInfo)){
					// init success
					UserWrapper.onActionResult(mUserInterface, 0, "");
				}else{
					// init fail
					UserWrapper.onActionResult(mUserInterface, 1, "");
				}
			}
		});
    }
    
	public void destroy() {	
		YSDKApi.onDestroy(mActivity);		
	}

	@Override
	public String getPluginId() {
		return TencentWrapper.getPluginId();
	}

	@Override
	public String getPluginVersion() {
		return TencentWrapper.getPluginVersion();
	}

	@Override
	public String getSDKVersion() {
		return TencentWrapper.getSDKVersion();
	}

	@Override
	public String getUserID() {
		return TencentWrapper.getUserID();
	}

	@Override
	public boolean isLogined() {
		return TencentWrapper.isLogined();
	}

	@Override
	public String getUserIDWithPrefix() {
		return TencentWrapper.getUserIDWithPrefix();
	}

	@Override
	public String getUserIDPrefix() {
		return TencentWrapper.getUserIDPrefix();
	}

	@Override
	public String getLoginUserType() {
		return TencentWrapper.getLoginUserType();
	}

	@Override
	public boolean isSupportFunction(String functionName) {
		boolean ret=false;
		// getMethods also returns inherited public methods, so names such as "toString" match too,
		// and only the name is compared, not the parameter types.
		Method[] methods = UserTencent.class.getMethods();
		for(int i=0;i<methods.length;i++){
			if(methods[i].getName().equals(functionName)){
				ret=true;
				break;
			}
		}
		return ret;
	}

	@Override
	public void login() {
		// Static and replaced on each login call, so the listener created below wraps the callback
		// from the latest call.
		loginCallback=new ILoginCallback() {
			
			@Override
			public void onSuccessed(int code, String msg) {
				// login success
				UserWrapper.onActionResult(mUserInterface, 2,msg);
			}
			
			@Override
			public void onFailed(int code,String msg) {
				// login fail
				UserWrapper.onActionResult(mUserInterface, 5,msg);
			}
		};
		
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// If init did not succeed, login is skipped and code 1 is reported instead.
				if(!TencentWrapper.isInited()){
					// init fail
					UserWrapper.onActionResult(mUserInterface, 1, "inited fail!");
					return;
				}
				      
				YSDKApi.setUserListener(new YSDKLoginCallback(mActivity,loginCallback));
                TencentWrapper.userLogin(mActivity);
			}
		});
	
	}
	
	public void logout() {
    	Log.w(LOG_TAG,"logout");    	  	
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	// Same steps as accountSwitch: after the SDK logout, both local login flags are
            	// cleared, and no result is reported.
            	TencentWrapper.logout(mActivity);
                TencentWrapper.setIsLogined(false);
                TencentWrapper.loginToGameFlag=false;
            }
        });     	
    }

    public void accountSwitch() {
    	Log.w(LOG_TAG,"accountSwitch");    	  	
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	TencentWrapper.logout(mActivity);
                TencentWrapper.setIsLogined(false);
                TencentWrapper.loginToGameFlag=false;
            }
        });    	
    }

	@Override
	public void setDebugMode(boolean debug) {
		// Only LogD checks this flag; the Log.w and Log.d calls elsewhere always log.
		mDebug=debug;
	}

	@Override
	public void setGameUserInfo(GameUserInfo gameUserInfo) {
		System.out.println("-------------------setGameUserInfo---------------------");
	}
	

	public static void actionResult(int resultCode, String msg) {
		Log.d(LOG_TAG, "actionResult code=" + resultCode + " msg=" + msg);
		UserWrapper.onActionResult(mUserInterface, resultCode, msg);
	}

}
