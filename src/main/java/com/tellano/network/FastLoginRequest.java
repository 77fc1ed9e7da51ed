/*
 * Asks the user host's fastlogin endpoint for a guest account, sending only the channel id. A
 * successful answer is unpacked into six strings for the success callback. A missing required
 * field is reported as a PARSE_JSON_ERROR failure, and any other code as a failure with the common
 * message.
 */
package com.tellano.network;

import com.tellano.engine.controller.TellanoController;
import com.tellano.utils.Debug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for a new guest account (user type "rayjoy_guest").
 */
public abstract class FastLoginRequest extends SevengaRequest {

	public FastLoginRequest() {
		super();

		setRequestAddress(NetworkUtil.getHostAddress("user") + "/api/usercenter/fastlogin");

		addParam("channel_id", TellanoController.getInstance().getChannelId());

		setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				JSONObject data = result.getData();
				if (code == NetworkCode.NO_ERROR) {
					// username, password, user_id and login_token are required: getString throws
					// JSONException when one is missing, and the catch turns that into
					// onFastLoginFailed. display_name may be absent and then gives "".
					try {
						String username = data.getString("username");
						String password = data.getString("password");
						String userId = data.getString("user_id");
						String displayName = data.optString("display_name");
						String loginToken = data.getString("login_token");
						// user_type falls back to rayjoy_guest when the answer has none.
						String userType = data.optString("user_type", "rayjoy_guest");

						onFastLoginSuccess(username, password, userId, displayName, loginToken, userType);
					} catch (JSONException e) {
						Debug.w(e);
						onFastLoginFailed(NetworkCode.PARSE_JSON_ERROR,
								NetworkUtil.getCommonErrorMessage(NetworkCode.PARSE_JSON_ERROR));
					}
				} else {
					onFastLoginFailed(code, NetworkUtil.getCommonErrorMessage(code));
				}
			}
		});
	}

	protected abstract void onFastLoginSuccess(String username, String password, String userId,
			String displayName, String loginToken, String userType);

	protected abstract void onFastLoginFailed(int errorCode, String errorMsg);

}
