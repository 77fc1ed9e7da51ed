/*
 * Password-reset request for an email on the user host. The server result is mapped either to a
 * success callback or to a failure callback with a message.
 */
package com.tellano.network;

import com.tellano.utils.SevengaString;

public abstract class RestorePasswordRequest extends SevengaRequest {

	public RestorePasswordRequest(String email) {
		super();

		setRequestAddress(NetworkUtil
				.getHostAddress("user")
				+ "/api/usercenter/password_reset");

		addParam("email", email);

		setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				if (code == NetworkCode.NO_ERROR) {
					RestorePasswordRequest.this.onRestorePasswordSuccess();
				} else {
					// An unregistered email gets its own message; every other failure code uses
					// the shared messages.
					if (code == NetworkCode.EMAIL_NOT_REGISTERED) {
						RestorePasswordRequest.this
								.onRestorePasswordFailed(code,
										SevengaString.network_email_not_exists);
					} else {
						RestorePasswordRequest.this.onRestorePasswordFailed(
								code, NetworkUtil.getCommonErrorMessage(code));
					}
				}
			}
		});
	}

	protected abstract void onRestorePasswordSuccess();

	protected abstract void onRestorePasswordFailed(int errorCode,
			String errorMessage);
}
