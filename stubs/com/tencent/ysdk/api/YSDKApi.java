/* Stand-in for Tencent's YSDK: sign-in (QQ/WeChat) and recharge. Login makes a record for the chosen platform, keeps it
 * and answers the registered UserListener; a recharge answers unpaid (user cancel) unless test code
 * called setRechargePaid(true). Answers arrive on the main looper, as the real SDK's do. */
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.UUID;

public class YSDKApi {
	private static UserListener sUserListener;
	private static UserLoginRet sRecord;
	private static boolean sRechargePaid;

	/** Test code only: true makes recharge answer paid. */
	public static void setRechargePaid(boolean paid) {
		sRechargePaid = paid;
	}

	public static void setUserListener(UserListener listener) {
		sUserListener = listener;
	}

	/** Signs in on platform: a new open id and tokens, kept as the login record and sent to the listener. */
	public static void login(ePlatform platform) {
		final UserLoginRet ret = new UserLoginRet();
		ret.flag = 0;
		ret.platform = platform.val();
		ret.open_id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		ret.accessToken = newToken();
		ret.payToken = newToken();
		ret.refreshToken = newToken();
		ret.pf = "ysdk_" + platform.name().toLowerCase();
		ret.pf_key = newToken();
		sRecord = ret;
		final UserListener listener = sUserListener;
		if (listener != null) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.OnLoginNotify(ret);
				}
			});
		}
	}

	public static void logout() {
		sRecord = null;
	}

	/** Copies the login record into ret and returns its platform; 0 (None) when nobody is logged in. */
	public static int getLoginRecord(UserLoginRet ret) {
		UserLoginRet record = sRecord;
		if (record == null) {
			return ePlatform.None.val();
		}
		ret.flag = record.flag;
		ret.platform = record.platform;
		ret.open_id = record.open_id;
		ret.accessToken = record.accessToken;
		ret.payToken = record.payToken;
		ret.refreshToken = record.refreshToken;
		ret.pf = record.pf;
		ret.pf_key = record.pf_key;
		return record.platform;
	}

	/**
	 * Tops up saveValue game coins in zoneId. Answers login expired (flag 3100) with nobody logged in,
	 * else paid (payState 0) if test code set it, else cancelled by the user (payState 1).
	 */
	public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData,
			String ysdkExt, final PayListener listener) {
		final PayRet ret = new PayRet();
		if (sRecord == null) {
			ret.ret = 1;
			ret.flag = 3100;
		} else {
			ret.payState = sRechargePaid ? 0 : 1;
		}
		post(new Runnable() {
			@Override
			public void run() {
				listener.OnPayNotify(ret);
			}
		});
	}

	// The lifecycle calls: this stand-in opens no screens of its own, so it has nothing to do there.
	public static void onCreate(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onRestart(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public static void handleIntent(Intent intent) {
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
