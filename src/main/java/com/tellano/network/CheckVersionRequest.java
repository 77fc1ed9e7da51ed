/*
 * Reads the app's versionCode from the package manager and posts it with the channel id to
 * check_version, with the progress dialog turned off. The answer maps to one of three callbacks: a
 * newer version exists, this is the latest, or the check failed.
 */
package com.tellano.network;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tellano.engine.controller.TellanoController;
import com.tellano.utils.Debug;

import org.json.JSONObject;

/**
 * Sends the app's versionCode; the server answers whether a newer version exists.
 */
public abstract class CheckVersionRequest extends SevengaRequest {

	public CheckVersionRequest() {
		super();

		setRequestAddress(NetworkUtil.getHostAddress("user") + "/api/app/check_version");

		// Stays 0 when the package cannot be found, so a version_code param is still posted.
		int versionCode = 0;
		Context context = TellanoController.getInstance().getContext();
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Debug.w(e);
		}
		// Appending "" turns the int into its decimal string; for example, 42 becomes "42".
		addParam("version_code", versionCode + "");
		addParam("channel_id", TellanoController.getInstance().getChannelId());

		enableProgressDialog(false);

		setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				JSONObject data = result.getData();
				if (code == NetworkCode.NO_ERROR) {
					// If a successful answer has no data, or its new_version is missing or false,
					// the app counts as the latest version, because optBoolean gives false in both
					// cases.
					if (data != null && data.optBoolean("new_version")) {
						onNewVersion(data);
					} else {
						onLastestVersion();
					}
				} else {
					onCheckVersionFailed(code, NetworkUtil.getCommonErrorMessage(code));
				}
			}
		});
	}

	/**
	 * @param json
	 *            : download_url, size, version_name, version_code, description
	 */
	protected abstract void onNewVersion(JSONObject json);

	protected abstract void onLastestVersion();

	protected abstract void onCheckVersionFailed(int errorCode, String errorMessage);

}
