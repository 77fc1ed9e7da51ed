/*
 * Upgrades a guest account on guest_upgrade. It posts the new username and password, the email
 * only when VerifyUtil.notEmpty accepts it, and the guest's login token and user id. On success
 * the callback gets the username and password that were sent, together with the user_id,
 * display_name, login_token and user_type read from the answer, which replace the id and token the
 * request was built with. Two error codes get their own messages; the rest use the common message.
 */
package com.tellano.network;

import com.tellano.utils.Debug;
import com.tellano.utils.SevengaString;
import com.tellano.utils.VerifyUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the guest account (user id and login token) into a normal account with the given
 * username, password and optional email.
 */
public abstract class GuestUpgradeRequest extends SevengaRequest {

	public GuestUpgradeRequest(final String username, final String password, String email,
			String loginToken, String userId) {
		super();

		setRequestAddress(NetworkUtil.getHostAddress("user") + "/api/usercenter/guest_upgrade");

		addParam("username", username);
		// The password is posted as given, not as its MD5 hex as in BindEmailRequest.
		addParam("password", password);
		if (VerifyUtil.notEmpty(email)) {
			addParam("email", email);
		}
		addParam("login_token", loginToken);
		addParam("user_id", userId);

		setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				JSONObject data = result.getData();
				if (code == NetworkCode.NO_ERROR) {
					try {
						// These locals shadow the constructor's userId and loginToken, so the
						// callback gets the server's values. Both are required: getString throws
						// when either is missing, which leads to PARSE_JSON_ERROR.
						String userId = data.getString("user_id");
						String displayName = data.optString("display_name");
						String loginToken = data.getString("login_token");
						// Unlike FastLoginRequest, a missing user_type gives "" rather than a
						// guest type.
						String userType = data.optString("user_type");

						onGuestUpgradeSuccess(username, password, userId, displayName, loginToken, userType);
					} catch (JSONException e) {
						Debug.w(e);
						onGuestUpgradeFailed(NetworkCode.PARSE_JSON_ERROR,
								NetworkUtil.getCommonErrorMessage(NetworkCode.PARSE_JSON_ERROR));
					}
				} else {
					// USERNAME_EXISTS and SEVENGA_ERROR_ALREADY_IS_FORMAL_USER map to fixed
					// messages; any other code uses getCommonErrorMessage.
					switch (code) {
					case NetworkCode.USERNAME_EXISTS:
						onGuestUpgradeFailed(code, SevengaString.network_register_username_exists);
						break;

					case NetworkCode.SEVENGA_ERROR_ALREADY_IS_FORMAL_USER:
						onGuestUpgradeFailed(code, SevengaString.alreay_upgrade);
						break;

					default:
						onGuestUpgradeFailed(code, NetworkUtil.getCommonErrorMessage(code));
						break;
					}
				}
			}
		});
	}

	protected abstract void onGuestUpgradeSuccess(String username, String password, String userId,
			String displayName, String loginToken, String userType);

	protected abstract void onGuestUpgradeFailed(int code, String errorMessage);

}
