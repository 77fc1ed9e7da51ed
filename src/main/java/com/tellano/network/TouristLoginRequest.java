/*
 * Sends a username and password login and reports the outcome through two abstract callbacks that
 * subclasses implement. The constructor fills in the endpoint and parameters and picks the loading
 * text. It then registers a handler that parses the reply.
 */
package com.tellano.network;

import com.tellano.engine.controller.TellanoController;
import com.tellano.utils.Debug;
import com.tellano.utils.MD5Util;
import com.tellano.utils.SevengaString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description 游客登录
 *
 */
public abstract class TouristLoginRequest extends SevengaRequest {
	
	public TouristLoginRequest(final String username, final String password) {
		setRequestAddress(NetworkUtil.getHostAddress("user") + "/api/usercenter/login");
		
		addParam("username", username);
		// Only the MD5 hash of the password is sent. The success callback still receives the
		// password exactly as passed in, because the handler captures the final constructor
		// parameter.
		addParam("password", MD5Util.md5(password));
		
		// When the user skipped login the dialog is disabled. Otherwise non-guest users get the
		// login loading text, and guests keep the default settings.
		Boolean clickNoneLogin = TellanoController.getInstance().getUserInfoCache().getClickNoneLogin();
        if(clickNoneLogin){
        	enableProgressDialog(false);
        }else{
        	String userType = TellanoController.getInstance().getUserInfoCache().getUsertype();
            if(!"rayjoy_guest".equals(userType)){
            	loadingString = SevengaString.network_loading_login;
            }
        }
		
		setResponse(new Response() {
			
			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				JSONObject data = result.getData();
				if(code == NetworkCode.NO_ERROR){
					try {
						String userId = data.getString("user_id");
						String displayName = data.getString("display_name");
						String loginToken = data.getString("login_token");
						// Unlike the token login, user_type is read with getString here. A reply
						// missing any of the four fields is therefore reported as
						// PARSE_JSON_ERROR.
						String userType = data.getString("user_type");
						
						onTouristLoginSuccess(username, password, userId, displayName, loginToken, userType);
					} catch (JSONException e) {
						Debug.w(e);
						onTouristLoginFailed(NetworkCode.PARSE_JSON_ERROR, NetworkUtil.getCommonErrorMessage(NetworkCode.PARSE_JSON_ERROR));
					}
				}else{
					switch (code) {
					case NetworkCode.USERNAME_PASSWORD_ERROR:
						onTouristLoginFailed(code, SevengaString.network_login_password_incorrect);
						break;

					default:
						onTouristLoginFailed(code, NetworkUtil.getCommonErrorMessage(code));
						break;
					}
				}
			}
		});
	}
	
	protected abstract void onTouristLoginSuccess(String username, String password, String userId, String displayName, String loginToken, String user_type);
	protected abstract void onTouristLoginFailed(int code, String message);

}
