/*
 * Tracks which activity is in front and whether the login screen is open, and launches the SDK's
 * login-related screens and background logins. Each request method starts OriginalLoginActivity
 * with a different stage extra. The login screen reports its own lifecycle through
 * notifyLoginActivityCreate and notifyLoginActivityDestroy. requestFast tries the Google
 * platform's login first and falls back to requestGuest. requestGuest either does a fast guest
 * login or logs in with cached credentials through LoginRequest. Both success paths notify the
 * controller and then save the account to the database on the main thread.
 */
package com.tellano.engine.manager.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.tellano.engine.TellanoRunConfig;
import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.manager.Manager;
import com.tellano.engine.thirdplatform.ThirdPlatform;
import com.tellano.network.FastLoginRequest;
import com.tellano.network.LoginRequest;
import com.tellano.ui.authorize.AuthorizeActivity;
import com.tellano.ui.origin.OriginalLoginActivity;
import com.tellano.utils.DBHelper;
import com.tellano.utils.Debug;

import java.lang.ref.SoftReference;

public class ActivityManager implements Manager {
	
	/**
	 * Extra key under which each start method below puts its stage value. It is protected so other
	 * classes in this package can use the same key.
	 */
	protected static final String IK_REQUEST_STAGE								= "IK_REQUEST_STAGE";								// 请求阶段
	
	private static final String GUEST_UPGRADE_STAGE								= "GUEST_UPGRADE_STAGE";							// 游客升级 
	private static final String SEVENGA_REGISTER_STAGE							= "SEVENGA_REGISTER_STAGE";							// 自有注册
	private static final String SWITCH_ACTIVITY									= "SWITCH_ACTIVITY";								// 切换账号
	private static final String LOGIN_SWITCH_ACTIVITY                           = "LOGIN_SWITCH_ACTIVITY";
	
	/**
	 * Soft references let the system reclaim these activities under memory pressure, so the
	 * getters can return null even after a notify call.
	 */
	private SoftReference<Activity>												activeActivityRef;
	/**
	 * Set by requestLogin and requestUpgrade and cleared by notifyLoginActivityDestroy.
	 * isLoginActivityRunning also checks the activity itself, not just this flag.
	 */
	private boolean																loginActivityRunning;
	private SoftReference<Activity>												loginActivityRef;
	
	private DBHelper dbHelper;
	
	public ActivityManager() {
		loginActivityRunning = false;
	}

	@Override
	public void init(TellanoRunConfig config) {
		
	}

	@Override
	public void release() {
		
	}
	/**
	 * The plain login launch carries no stage extra, only the screen orientation taken from the
	 * controller.
	 */
	private void startLoginActivity(Activity activity) {
		Intent intent = new Intent(activity, OriginalLoginActivity.class);
		intent.putExtra("screen_orientation", TellanoController.getInstance().getScreenOrientation());
		activity.startActivity(intent);
	}
	
	private void startUpgradeActivity(Activity activity) {
		Debug.w("startUpgradeActivity ===========>");
		Intent intent = new Intent(activity, OriginalLoginActivity.class);
		intent.putExtra(IK_REQUEST_STAGE, GUEST_UPGRADE_STAGE);
		activity.startActivity(intent);
	}
	
	private void startRegisterActivity(Activity activity) {
		Debug.w("startRegisterActivity ===========>");
		Intent intent = new Intent(activity, OriginalLoginActivity.class);
		intent.putExtra(IK_REQUEST_STAGE, SEVENGA_REGISTER_STAGE);
		activity.startActivity(intent);
	}
	/**
	 * isLoginStage is passed under its own key alongside the switch stage value.
	 */
	private void startSwitchActivity(Activity activity, boolean isLoginStage) {
		Debug.w("startSwitchActivity ===========>");
		Intent intent = new Intent(activity, OriginalLoginActivity.class);
		intent.putExtra(IK_REQUEST_STAGE, SWITCH_ACTIVITY);
		intent.putExtra("LOGIN_SWITCH_IS_LOGIN_STAGE", isLoginStage);
		activity.startActivity(intent);
	}
	private void startLoginSwitchActivity(Activity activity) {
		Debug.w("startLoginSwitchActivity ===========>");
		Intent intent = new Intent(activity, OriginalLoginActivity.class);
		intent.putExtra(IK_REQUEST_STAGE, LOGIN_SWITCH_ACTIVITY);
		activity.startActivity(intent);
	}
	
	/**
	 * Marks the login screen as running before launching it. requestRegister and the two switch
	 * requests never touch this flag.
	 */
	public void requestLogin(Activity activity) {
		loginActivityRunning = true;
		startLoginActivity(activity);
	}
	
	public void requestUpgrade(Activity activity) {
		loginActivityRunning = true;
		startUpgradeActivity(activity);
	}
	
	public void requestRegister(Activity activity) {
		startRegisterActivity(activity);
	}
	public void requestSwitchUser(Activity activity, boolean isLoginStage) {
		startSwitchActivity(activity, isLoginStage);
	}

	public void requestLoginSwitchUser(Activity activity) {
		startLoginSwitchActivity(activity);
	}
	/**
	 * InviteManagerImpl and ShareManagerImpl call this before forwarding a request to a platform.
	 */
	public void notifyActivityActive(Activity activity) {
		activeActivityRef = new SoftReference<Activity>(activity);
	}
	
	public void notifyLoginActivityCreate(Activity activity) {
		loginActivityRef = new SoftReference<Activity>(activity);
	}
	
	/**
	 * Clears both the flag and the reference, so isLoginActivityRunning and getLoginActivity
	 * report nothing until the next create.
	 */
	public void notifyLoginActivityDestroy() {
		loginActivityRunning = false;
		if (loginActivityRef != null) {
			loginActivityRef.clear();
			loginActivityRef = null;
		}
	}
	
	public Activity getLoginActivity() {
		return loginActivityRef == null ? null : loginActivityRef.get();
	}
	
	public Activity getActiveActivity() {
		return activeActivityRef == null ? null : activeActivityRef.get();
	}
	
	public boolean isLoginActivityRunning() {
		// True only when the flag is set, a reference exists, its activity has not been reclaimed
		// and that activity is not finishing. For example, right after the first requestLogin but
		// before the screen reports its creation, the reference is null, so the result is false.
		return loginActivityRunning ? (loginActivityRef == null ? false : loginActivityRef.get() == null ? false : !loginActivityRef.get().isFinishing()) : false;
	}
	
	
	public void requestAuthorize(String platformName, String authorizeURL) {
		// Launches from the controller's context rather than a caller activity, passing the
		// platform name and URL as extras.
		Context context = TellanoController.getInstance().getContext();
		Intent intent = new Intent(context, AuthorizeActivity.class);
		intent.putExtra("PlatformName", platformName);
		intent.putExtra("AuthorizeURL", authorizeURL);
		context.startActivity(intent);
	}

	public void requestFast(){     // 游客登录前调用google登录
        // Looks up the platform by the fixed name "GoogleGame". A null result, or a platform
        // without Google support, goes straight to guest login.
        ThirdPlatform platform = TellanoController.getInstance().getThirdPlatformManager().getThirdPlatformByName("GoogleGame") ;
        Log.e("","thirdPlatform = " + platform);
        boolean isSupportGoogle = false ;
        if (platform != null) {
            isSupportGoogle = platform.isSupportGoogle();
        }

        if (isSupportGoogle) {
            // Success needs no action here; only a failed login falls back to requestGuest.
            platform.requestLogin(new ThirdPlatform.LoginCallback() {

                @Override
                public void onLoginSuccess() {
                }

                @Override
                public void onLoginFailed() {
                    Log.e("","onLoginFailed  登录失败 游客登录");
                    requestGuest();

                }
            });
        } else {
            Log.e("","不支持Google 游客登录");
            requestGuest();
        }
    }
	public void requestGuest(){

		final String userName = TellanoController.getInstance().getUserInfoCache().getUsername();
        final String passWord = TellanoController.getInstance().getUserInfoCache().getPassword();
		// 判断缓存中是否有账号 userName，password,如果没有，游客登录
		if(TextUtils.isEmpty(userName) && TextUtils.isEmpty(passWord)){
			new FastLoginRequest() {
				@Override
				protected void onFastLoginSuccess(final String username, final String password,
						final String userId, final String displayName, final String loginToken, final String userType) {
				Log.e("","游客登录成功，请求回调");
				// The controller is notified and the mark is sent before the database write, which
				// is queued onto the main thread.
				TellanoController.getInstance().notifyNormalLoginSuccess(username, password, userId, displayName, loginToken, userType);
				TellanoController.getInstance().sendMarkToSP(false);
				TellanoController.getInstance().post2MainThread(new Runnable() {
		            @Override
		            public void run() {
		            	dbHelper = TellanoController.getInstance().getDBHelper();
		    			long loginTime = System.currentTimeMillis();
						// Stores the account with the current time in milliseconds and a trailing
						// 1.
						dbHelper.insertOrUpdate(username, password, userId, displayName,
								loginToken, userType, loginTime, 1);
		            }
		        });
				}

@Override
				protected void onFastLoginFailed(int errorCode, String errorMsg) {
					TellanoController.getInstance().showToast(errorMsg);
				}
			}.connect();
		}else{
        // 如果有，用已有账号登录
			LoginRequest(userName, passWord);
		}
		
	}
	
	public void LoginRequest(String userName, String passWord){
		
		// If either argument is empty, both values are re-read from the cache. So requestGuest
		// with cached user "a" and an empty password ends up sending that same cached pair.
		if(TextUtils.isEmpty(userName) || TextUtils.isEmpty(passWord)){
			userName = TellanoController.getInstance().getUserInfoCache().getUsername();
			passWord = TellanoController.getInstance().getUserInfoCache().getPassword();
		}
		
		new LoginRequest(userName, passWord) {
			@Override
			protected void onLoginSuccess(final String username, final String password,
					String userId, String displayName, String loginToken, String userType) {
					// All success handling runs on the main thread.
					TellanoController.getInstance().post2MainThread(new Runnable() {
			            @Override
			            public void run() {
			            	// 正常登录
							TellanoController.getInstance().notifyNormalLoginSuccess(
									username, password, userId, displayName, loginToken, userType);
							TellanoController.getInstance().notifyGuestUpgradeSuccessInformation(userId, loginToken);
							TellanoController.getInstance().sendMarkToSP(false);
							// The database write is posted as a separate main-thread task, so it
							// runs only after the notifications in this task have finished.
							TellanoController.getInstance().post2MainThread(new Runnable() {
					            @Override
					            public void run() {
					            	dbHelper = TellanoController.getInstance().getDBHelper();
					    			long loginTime = System.currentTimeMillis();
									dbHelper.insertOrUpdate(username, password, userId, displayName,
											loginToken, userType, loginTime, 1);
					            }
					        });
					             }
					        });
			}

			
	
			@Override
			protected void onLoginFailed(int errorCode, String errorMsg) {
				// Failure only shows the server's message, and no login state is changed.
				TellanoController.getInstance().showToast(errorMsg);
			}
		}.connect();
	}
}
