/*
 * Posts the username, the MD5 hex of the password and the email to the user host's bind_email
 * endpoint. It then turns the result code into either the success or the failure callback.
 */
package com.tellano.network;

import com.tellano.utils.MD5Util;
import com.tellano.utils.SevengaString;

/**
 * Binds an email to the account given by username and password.
 */
public abstract class BindEmailRequest extends SevengaRequest {

	public BindEmailRequest(String username, String password, final String email) {
		super();

		setRequestAddress(NetworkUtil.getHostAddress("user") + "/api/usercenter/bind_email");

		addParam("username", username);
		// Only the MD5 hex of the password is posted. GuestUpgradeRequest, by contrast, sends its
		// password as given.
		addParam("password", MD5Util.md5(password));
		addParam("email", email);

		setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				if (code == NetworkCode.NO_ERROR) {
					// email is final so the anonymous Response can hand the same address back to
					// the success callback.
					onBindEmailSuccess(email);
				} else {
					switch (code) {
					// A wrong username or password gets its own message. Every other code falls
					// back to the common message for that code.
					case NetworkCode.USERNAME_PASSWORD_ERROR:
						onBindEmailFailed(code, SevengaString.network_login_password_incorrect);
						break;

					default:
						onBindEmailFailed(code, NetworkUtil.getCommonErrorMessage(code));
						break;
					}
				}
			}
		});
	}

	protected abstract void onBindEmailSuccess(String email);

	protected abstract void onBindEmailFailed(int code, String errorMessage);

}
