/*
 * Registration request whose constructor targets the user host's register endpoint, adds the
 * credentials and an optional email, and turns the server result into one of two abstract
 * callbacks for subclasses.
 */
package com.tellano.network;

import com.tellano.utils.Debug;
import com.tellano.utils.SevengaString;
import com.tellano.utils.VerifyUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RegisterRequest extends SevengaRequest {

	public RegisterRequest(final String username, final String password,
			final String email) {
		setRequestAddress(NetworkUtil
				.getHostAddress("user")
				+ "/api/usercenter/register");

		addParam("username", username);
		addParam("password", password);

		// Email is sent only when VerifyUtil.notEmpty accepts it.
		if (VerifyUtil.notEmpty(email)) {
			addParam("email", email);
		}

		// Goes through SevengaRequest.setResponse, so this handler runs only once that class's
		// retry logic has succeeded or given up.
		setResponse(new Response() {

			@Override
			public void onResponse(Result result) {

				int code = result.getCode();

				JSONObject data = result.getData();
				if (code == NetworkCode.NO_ERROR) {
					try {
						// On success the reply must carry user_id. If reading it throws, the error
						// is only logged and neither callback runs. The username is passed again
						// as the nickname.
						String userId = data.getString("user_id");
						RegisterRequest.this.onRegisterSuccess(username,
								password, userId, username);
					} catch (JSONException e) {
						Debug.w(e);
					}
				} else {
					switch (code) {
					case NetworkCode.USERNAME_EXISTS:
						RegisterRequest.this
								.onRegisterFailed(code,
										SevengaString.network_register_username_exists);
						break;

					case NetworkCode.EMAIL_HAS_BEEN_BOUND:
						RegisterRequest.this
								.onRegisterFailed(code,
										SevengaString.network_email_has_been_bound);
						break;

					default:
						RegisterRequest.this.onRegisterFailed(code,
								NetworkUtil.getCommonErrorMessage(code));
						break;
					}
				}

			}
		});

	}

	protected abstract void onRegisterSuccess(String username,
			String password, String userId, String nickname);

	protected abstract void onRegisterFailed(int errorCode, String errorMessage);

}
