/*
 * Exchanges a stored user id and login token for a fresh login, and turns the server's reply into
 * one of two abstract callbacks. The constructor sets the endpoint and parameters and decides how
 * the progress dialog behaves from the cached user info. It then registers a response handler.
 * Subclasses implement onLoginSuccess and onLoginFailed, and each branch of the handler calls
 * exactly one of them.
 */
package com.tellano.network;

import com.tellano.engine.controller.TellanoController;
import com.tellano.utils.Debug;
import com.tellano.utils.SevengaString;
import com.tellano.utils.VerifyUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TokenLoginRequest extends SevengaRequest {
	
	public TokenLoginRequest(String userId, String loginToken) {
		setRequestAddress(NetworkUtil.getHostAddress("user") + "/api/usercenter/login_with_token");
		addParam("user_id", userId);
		addParam("login_token", loginToken);
		
		// The first check turns the dialog off when the user skipped login, but the next check
		// turns it back on for any user type other than "rayjoy_guest". So for non-guests the
		// dialog is enabled whatever clickNoneLogin says.
		Boolean clickNoneLogin = TellanoController.getInstance().getUserInfoCache().getClickNoneLogin();
        if(clickNoneLogin){
        	enableProgressDialog(false);
        }
        
        String userType = TellanoController.getInstance().getUserInfoCache().getUsertype();
        if(!"rayjoy_guest".equals(userType)){
        	enableProgressDialog(true);
        	loadingString = SevengaString.network_loading_login;
        }
        
		setResponse(new Response() {
			
			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				JSONObject data = result.getData();
				if(code == NetworkCode.NO_ERROR){
					try {
						// getString throws JSONException when user_id, display_name or login_token
						// is missing, which leads to the PARSE_JSON_ERROR failure. user_type uses
						// optString, so a missing value gives an empty string instead.
						String userId = data.getString("user_id");
						String displayName = data.getString("display_name");
						String loginToken = data.getString("login_token");
						String userType = data.optString("user_type");
						
						JSONArray binding = data.optJSONArray("binding_arr");
						TellanoController.getInstance().setBinding_arr(binding);
						
						JSONObject extraData = data.optJSONObject("extra_data");
						String tpName = null, tpUserId = null;
						// The third-party name and uid stay null when extra_data or the key is
						// absent. Values that VerifyUtil.notEmpty rejects are also set to null, so
						// the callback gets either an accepted value or null.
						if(extraData != null){
							tpName = extraData.optString("tp_name", null);
							tpUserId = extraData.optString("tp_uid", null);
							if(!VerifyUtil.notEmpty(tpName)){
								tpName = null;
							}
							if(!VerifyUtil.notEmpty(tpUserId)){
								tpUserId = null;
							}
						}
						onLoginSuccess(userId, displayName, loginToken, tpName, tpUserId, userType);
					} catch (JSONException e) {
						Debug.w(e);
						onLoginFailed(NetworkCode.PARSE_JSON_ERROR, NetworkUtil.getCommonErrorMessage(NetworkCode.PARSE_JSON_ERROR));
					}
				}else{
					switch (code) {
					case NetworkCode.USERNAME_PASSWORD_ERROR:
						onLoginFailed(code, SevengaString.network_login_password_incorrect);
						break;

					default:
						onLoginFailed(code, NetworkUtil.getCommonErrorMessage(code));
						break;
					}
				}
			}
		});
	}
	
	protected abstract void onLoginSuccess(String userId, String displayName, String loginToken, String tp_name, String tp_uid, String usertype);
	protected abstract void onLoginFailed(int code, String message);

}
