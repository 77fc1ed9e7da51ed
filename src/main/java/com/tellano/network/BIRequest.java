package com.tellano.network;

import com.tellano.utils.MD5Util;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * A request to the BI agent: plain form params signed with NetworkUtil.sBiSecret
 * (sign = md5 of the "k=v" pairs sorted by key and joined by "&", followed by the secret).
 * The agent answers plain JSON {"status": code, "msg": text}; status 0 is success.
 */
public abstract class BIRequest extends Request {

	public BIRequest(String path, Map<String, String> params) {
		super();

		setRequestAddress(path);

		// Null values cannot be posted, so they are left out of both the form and the sign.
		TreeMap<String, String> sorted = new TreeMap<String, String>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() != null) {
				sorted.put(entry.getKey(), entry.getValue());
			}
		}
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : sorted.entrySet()) {
			if (builder.length() > 0) {
				builder.append("&");
			}
			builder.append(entry.getKey()).append("=").append(entry.getValue());
		}
		addParamAll(sorted);
		addParam("sign", MD5Util.md5(builder.toString() + NetworkUtil.sBiSecret));

		setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				JSONObject json = result.getData();
				if (code == NetworkCode.NO_ERROR && json != null) {
					int status = json.optInt("status", NetworkCode.PARSE_JSON_ERROR);
					if (status == 0) {
						onSuccess(status, json.toString());
					} else {
						onFailed(status, json.toString());
					}
				} else {
					onFailed(code, NetworkUtil.getCommonErrorMessage(code));
				}
			}
		});
	}

	/**
	 * The BI agent answers plain JSON, which NetworkClientHttpClient passes on whole.
	 */
	@Override
	public void connect() {
		new NetworkClientHttpClient().connect(this);
	}

	protected abstract void onSuccess(int status, String data);

	protected abstract void onFailed(int status, String data);

}
