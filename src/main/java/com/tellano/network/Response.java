package com.tellano.network;

import org.json.JSONObject;

/**
 * Callback of a network request.
 */
public abstract class Response {

	public Response() {
	}

	public abstract void onResponse(Result result);

	/**
	 * Code (NetworkCode: 0 ok, positive = client-side failure, negative = server error) and the
	 * answer's data, which may be null.
	 */
	public static class Result {

		private final int code;

		private final JSONObject data;

		public Result(int code, JSONObject data) {
			this.code = code;
			this.data = data;
		}

		public int getCode() {
			return code;
		}

		public JSONObject getData() {
			return data;
		}
	}
}
