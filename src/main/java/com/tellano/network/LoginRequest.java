/*
 * Builds the login call: the constructor sets the address, adds the username and the hashed
 * password as parameters, decides whether a progress dialog shows, and installs a Response that
 * turns the server reply into one of two abstract callbacks. Subclasses supply onLoginSuccess and
 * onLoginFailed. The parent request type sends the call and later invokes onResponse with a result
 * code and JSON data.
 */
package com.tellano.network;

import com.tellano.engine.controller.TellanoController;
import com.tellano.utils.Debug;
import com.tellano.utils.MD5Util;
import com.tellano.utils.SevengaString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginRequest extends SevengaRequest {

	public LoginRequest(final String username, final String password) {
		super();

		setRequestAddress(NetworkUtil.getHostAddress("user") + "/api/usercenter/login");

		addParam("username", username);
		// Only the server parameter goes through MD5Util.md5; the success callback still receives
		// the plain password captured by the closure.
		addParam("password", MD5Util.md5(password));
		//点击免登录时不显示进度框
		Boolean clickNoneLogin   = TellanoController.getInstance().getUserInfoCache().getClickNoneLogin();
		if (clickNoneLogin){
			enableProgressDialog(false);
		}
		//非游客登录提示正在登录
		String userType  =  TellanoController.getInstance().getUserInfoCache().getUsertype();
		// This runs after the no-login check, so for any non-guest user type the dialog is
		// switched back on even if the line above turned it off.
		if (!"rayjoy_guest".equals(userType)){
			enableProgressDialog(true);
			loadingString = SevengaString.network_loading_login;
		}
		
		setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				int ret = result.getCode();
				JSONObject jsonData = result.getData();

				try {
					if (ret == NetworkCode.NO_ERROR) {
						// getString throws if user_id is absent, which lands in the catch below as
						// a parse failure; the other fields use opt calls and fall back to empty
						// strings or null.
						String userId = jsonData.getString("user_id");
						String displayName = jsonData.optString("display_name");
						String loginToken = jsonData.optString("login_token");
						String user_type = jsonData.optString("user_type");
						JSONArray binding_arr = jsonData.optJSONArray("binding_arr");
						
						TellanoController.getInstance().setBinding_arr(binding_arr);
						
						Debug.w("LoginRequest userType = "+ user_type);
						onLoginSuccess(username, password, userId, displayName, loginToken,user_type);
					} else {
						switch (ret) {
						case NetworkCode.USERNAME_PASSWORD_ERROR:
							onLoginFailed(ret, SevengaString.network_login_password_incorrect);
							break;
						default:
							onLoginFailed(ret, NetworkUtil.getCommonErrorMessage(ret));
							break;
						}
					}
				} catch (JSONException e) {
					Debug.w(e);
					onLoginFailed(NetworkCode.PARSE_JSON_ERROR, NetworkUtil.getCommonErrorMessage(NetworkCode.PARSE_JSON_ERROR));
				}

			}

		});
	}

	/**
	 * login success
	 * 
	 * @param username
	 *            : Tellano username
	 * @param password
	 *            : Tellano password
	 * @param userId
	 *            : Tellano userID
	 * @param displayName
	 *            : Tellano displayName
	 * @param loginToken
	 *            : Tellano token
	 * @param userType
	 *            : Tellano usertype 游客登录时userType = "rayjoy_guest"
	 * 
	 */
	protected abstract void onLoginSuccess(String username, String password, String userId, String displayName,
			String loginToken,String userType);

	/**
	 * login failed
	 * 
	 * @param errorCode
	 *            : login error code
	 * @param errorMessage
	 *            : login error msg
	 * 
	 */
	protected abstract void onLoginFailed(int errorCode, String errorMessage);

}
