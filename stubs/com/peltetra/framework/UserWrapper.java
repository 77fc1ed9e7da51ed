/* Stand-in for the engine's plug-in framework (the plug-ins' host): the user plug-ins' reporter and login-server exchange. */
package com.peltetra.framework;

import android.content.Context;
import android.util.Log;

import com.peltetra.Util.SdkHttpListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.AbstractMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserWrapper {
	private static final String[] LOGIN_KEYS = { "sdkserver_name", "token", "refresh_token", "pid", "nickname",
			"user_type", "custom_data", "login_time", "sign", "platform_sdk_data", "ext1", "ext2", "ext3" };

	/** What onActionResult received, oldest first (key: code, value: message); the host prints it, tests read it. */
	public static final List<Map.Entry<Integer, String>> results = new CopyOnWriteArrayList<Map.Entry<Integer, String>>();

	public static void onActionResult(InterfaceUser adapter, int code, String msg) {
		Log.d("UserWrapper", "onActionResult " + code + " " + msg);
		results.add(new AbstractMap.SimpleImmutableEntry<Integer, String>(code, msg));
	}

	public static Hashtable<String, String> getAccessTokenInfo(String sdkServerName, String token,
			String refreshToken, String pid, String nickname, String userType, String customData, String loginTime,
			String sign, String platformSdkData, String ext1, String ext2, String ext3) {
		return Wrapper.table(LOGIN_KEYS, sdkServerName, token, refreshToken, pid, nickname, userType, customData,
				loginTime, sign, platformSdkData, ext1, ext2, ext3);
	}

	public static JSONObject formatLoginRequestData(String sdkServerName, String token, String refreshToken,
			String pid, String nickname, String userType, String customData, String loginTime, String sign,
			String platformSdkData, String ext1, String ext2, String ext3) {
		return new JSONObject(getAccessTokenInfo(sdkServerName, token, refreshToken, pid, nickname, userType,
				customData, loginTime, sign, platformSdkData, ext1, ext2, ext3));
	}

	/** POSTs params to their "server_url", else to the framework's login server. */
	public static void getAccessToken(Context ctx, Hashtable<String, String> params, SdkHttpListener listener) {
		Hashtable<String, String> form = new Hashtable<String, String>(params);
		if (!form.containsKey("server_url")) {
			form.put("server_url", Wrapper.LOGIN_URL);
		}
		Wrapper.post(form, "server_url", listener);
	}

	/** The login server's data when its status is "ok", else null. */
	public static LoginCallbackDataInfo handlerLoginDataFromServer(String response) {
		try {
			JSONObject json = new JSONObject(response);
			if (!"ok".equals(json.optString("status"))) {
				return null;
			}
			JSONObject data = json.getJSONObject("data");
			LoginCallbackDataInfo info = new LoginCallbackDataInfo();
			info.pid = data.getString("pid");
			info.pid_prefix = data.getString("pid_prefix");
			info.user_type = data.getString("user_type");
			info.access_token = data.getString("access_token");
			return info;
		} catch (JSONException e) {
			return null;
		}
	}

	/** As handlerLoginDataFromServer(response); the caller reports a null result through its callback. */
	public static LoginCallbackDataInfo handlerLoginDataFromServer(String response, ILoginCallback callback) {
		return handlerLoginDataFromServer(response);
	}
}
