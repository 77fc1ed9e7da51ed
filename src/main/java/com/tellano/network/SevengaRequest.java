/*
 * Request base that adds the app id, language and udid, sends all parameters as one encrypted
 * field, and retries a failed request once before reporting. The constructor installs a wrapper
 * Response through super.setResponse. The overridden setResponse only stores the caller's handler,
 * which the wrapper calls last. firstConnect limits the retry to one attempt and keeps the
 * parameters from being encoded twice.
 */
package com.tellano.network;

import android.util.Log;

import com.tellano.engine.controller.TellanoController;
import com.tellano.utils.Debug;
import com.tellano.utils.SevengaString;

public class SevengaRequest extends Request {

	protected static final String TAG = "sevengarequest";

	protected String POST_DATA_KEY = "a";

	protected boolean showProgressDialog = true;
	protected String loadingString = SevengaString.network_loading_loading;
	private Response realResponse;

	private boolean firstConnect = true;

	public SevengaRequest() {
		super();

		addParam("app_id", TellanoController.getInstance().getAppId());

		addParam("lang", TellanoController.getInstance().getAppLanguage());

		addParam("udid", TellanoController.getInstance().getSystemInfo().udid);

		super.setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				// A first failure against a gamehost.example address with a transport or parse
				// code is retried once, with the host replaced by a fixed IP.
				if (needRetry(result) && firstConnect) {
					firstConnect = false;
					SevengaRequest.this
							.setRequestAddress(fixHostAddress(SevengaRequest.this.requestAddress));
					SevengaRequest.this.connect();
				} else {
					Log.e("", "realResponse = " + realResponse);
					if (result.getCode() != NetworkCode.NO_ERROR && firstConnect) {
						firstConnect = false;
						if (result.getCode() == NetworkCode.TOKEN_INVALID) {
							realResponse.onResponse(result);
						} else {
							String address = SevengaRequest.this
									.getRequestAddress();
							if (address.indexOf("gamehost.example") == -1) {
								int pos = address.indexOf("/gamesdk-server");
								if (pos > 0) {
									String subUrl = address.substring(pos,
											address.length());
									String prefix = NetworkUtil.sDebug_host_addrsee_backup;
									String backup = address.substring(0, address.indexOf("://") + 3) + prefix
											+ subUrl;
									Log.d(TAG, "backup" + backup);
									SevengaRequest.this.setRequestAddress(backup);
									SevengaRequest.this.connect();
								} else {
									realResponse.onResponse(result);
								}

							} else {
								realResponse.onResponse(result);
							}
						}
					} else {
						realResponse.onResponse(result);
					}
				}
			}
		});
	}
	private boolean needRetry(Response.Result result) {

		return requestAddress.indexOf("gamehost.example") != -1
				&& (result.getCode() == NetworkCode.NETWORK_TIMED_OUT
				|| result.getCode() == NetworkCode.UNKNOWN_SERVER_ERROR
				|| result.getCode() == NetworkCode.UNKNOWN_HOST_ERROR
				|| result.getCode() == NetworkCode.PARSE_JSON_ERROR);
	}
	/**
	 * Keeps the scheme and everything after gamehost.example, and replaces everything between ://
	 * and the end of that name with getHostIP, so any subdomain prefix is dropped as well.
	 */
	private String fixHostAddress(String url) {
		int pos = url.indexOf("gamehost.example");
		String suffix = url.substring(pos + "gamehost.example".length());

		return url.substring(0, url.indexOf("://") + 3) + NetworkUtil.getHostIP() + suffix;
	}

	/**
	 * Does not call super, so the wrapper installed in the constructor stays in place and this
	 * response is what it finally calls.
	 */
	@Override
	public Request setResponse(Response response) {
		realResponse = response;
		Debug.e("SevengaRequest setResponse22222222222222222222 = " + response);

		return this;
	}

	public Request setLoadingString(String loadingString) {
		this.loadingString = loadingString;
		return this;
	}

	public void enableProgressDialog(boolean show) {
		showProgressDialog = show;
	}

	public boolean isShowProgressDialog() {
		return showProgressDialog;
	}

	public String getLoadingString() {
		return loadingString;
	}

	@Override
	protected void onConnectStart() {
		super.onConnectStart();

		if (showProgressDialog) {
			TellanoController.getInstance().showProgressDialog(loadingString);
		}

		// Only the first connect replaces the map with a single POST_DATA_KEY entry holding
		// makeDataString's output. A retry reuses that entry instead of encoding it again.
		if (firstConnect) {
			String postData = NetworkUtil.makeDataString(paramMap);

			paramMap.clear();

			paramMap.put(POST_DATA_KEY, postData);
		}
	}

	@Override
	protected void onConnectStop() {
		super.onConnectStop();

		if (showProgressDialog) {
			TellanoController.getInstance().closeProgressDialog();
		}
	}

}
