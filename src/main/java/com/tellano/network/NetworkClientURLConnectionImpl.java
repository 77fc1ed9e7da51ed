/*
 * Sends one Request over HttpURLConnection and turns the outcome into a Response.Result for the
 * request's Response. _connect checks connectivity, form-encodes the parameter map as the body and
 * reads the whole reply. It then maps the JSON reply's "ret" and "data" fields, or any failure, to
 * a NetworkCode value. The request's interrupted flag is polled between blocking steps, and a
 * request interrupted before its reply is handled gets no callback. isNetworkAvailable reads the
 * connectivity service through the TellanoController singleton's context, so that controller must
 * already hold a context when a request runs.
 */
package com.tellano.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.tellano.engine.controller.TellanoController;
import com.tellano.utils.Debug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkClientURLConnectionImpl extends NetworkClient {
	
	private static final String TAG = "NetworkClientURLConnectionImpl";

	protected NetworkClientURLConnectionImpl() {
	}

	protected void _connect(Request request) {
		Log.e(TAG,"NetworkClientURLConnectionImpl   _connect");
		Response.Result result = null;
		if (isNetworkAvailable()) {
			Debug.i(TAG, "---------------Send Http Request---------------");
			Debug.i(TAG, "RequestURL : " + request.getRequestAddress());

			try {

				StringBuilder postData = new StringBuilder();
				// Builds key=value pairs joined by &, URL-encoding only the values as UTF-8; for
				// example {name: "a b"} gives name=a+b. A null value makes URLEncoder throw a
				// NullPointerException, which none of the catches below handle.
				for (Map.Entry<String, String> entry : request.getParamMap()
						.entrySet()) {
					postData.append(entry.getKey()).append("=")
							.append(URLEncoder.encode(entry.getValue(), "UTF-8"))
							.append("&");
				}

				// Drops the & left after the last pair; an empty map leaves an empty body.
				if (postData.length() > 0) {
					postData.deleteCharAt(postData.length() - 1);
				}

				HttpURLConnection connection = (HttpURLConnection) new URL(
						request.getRequestAddress()).openConnection();

				connection.setReadTimeout(REQUEST_TIMEDOUT);
				connection.setConnectTimeout(REQUEST_TIMEDOUT);
				connection.setRequestMethod(request.getRequestMethod());
				connection.setDoOutput(true);
				connection.getOutputStream().write(postData.toString()
						.getBytes());
				Log.e("","网络请求");
				// Checked after the write and again after the reply stream opens, so an interrupt
				// set in the meantime returns without reading the reply or calling back.
				if (request.interrupted)
					return;
				
				// HttpURLConnection throws an IOException here for status codes of 400 and above,
				// so those replies end in the IOException catch rather than the non-200 branch.
				InputStream inputStream = connection.getInputStream();
				
				if (request.interrupted)
					return;

				int code = connection.getResponseCode();

				ByteArrayOutputStream body = new ByteArrayOutputStream();
				int len = 0;
				// Reads in 1 MiB chunks until end of stream, so the whole body is held in memory
				// before parsing.
				final byte[] buffer = new byte[1048576 /* 1M */];
				while ((len = inputStream.read(buffer)) != -1) {
					body.write(buffer, 0, len);
				}

				Debug.i(TAG, "---------------Response---------------");
				Debug.i(TAG, "Code : " + code);
				Debug.i(TAG, "Json length : " + body.size());

				// Only HTTP 200 is parsed. ret starts as UNKNOWN_SERVER_ERROR and becomes
				// PARSE_JSON_ERROR when the body is not a JSON object or has no integer ret. A
				// missing data object just leaves data null.
				if (code == HttpURLConnection.HTTP_OK) {
					int ret = NetworkCode.UNKNOWN_SERVER_ERROR;
					JSONObject data = null;
					try {
						JSONObject root = new JSONObject(body.toString("UTF-8"));
						ret = root.getInt("ret");
						data = root.optJSONObject("data");
					} catch (JSONException e) {
						ret = NetworkCode.PARSE_JSON_ERROR;
					}

					result = new Response.Result(ret, data);
				} else {
					result = new Response.Result(NetworkCode.UNKNOWN_SERVER_ERROR, null);
				}

			} catch (ProtocolException e) {
				// ProtocolException and SocketTimeoutException are IOException subclasses, so they
				// have to be caught ahead of the general IOException catch. Protocol errors and
				// other I/O errors both map to UNKNOWN_HOST_ERROR, and timeouts map to
				// NETWORK_TIMED_OUT.
				Debug.i(TAG, "_connect throw ProtocolException");
				Debug.w(e);
				result = new Response.Result(NetworkCode.UNKNOWN_HOST_ERROR, null);
			} catch (SocketTimeoutException e) {
				Debug.i(TAG, "_connect throw SocketTimeoutException");
				result = new Response.Result(NetworkCode.NETWORK_TIMED_OUT, null);
			} catch (IOException e) {
				Debug.i(TAG, "_connect throw IOException");
				Debug.w(e);
				result = new Response.Result(NetworkCode.UNKNOWN_HOST_ERROR, null);
			}
		} else {
			// No connection is attempted when no network is available.
			result = new Response.Result(NetworkCode.NETWORK_NOT_AVAILABLE, null);
		}

		// The callback runs synchronously on the thread that called _connect, and is skipped when
		// no Response is set or the request was interrupted.
		if (request.getResponse() != null && !request.interrupted) {
			request.getResponse().onResponse(result);
		}

	}

	/**
	 * Per-request start and stop hooks, left empty in this client.
	 */
	protected void onConnectStart(Request request) {
	}

	protected void onConnectStop(Request request) {
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) TellanoController
				.getInstance().getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm != null) {

			NetworkInfo netinfo = cm.getActiveNetworkInfo();

			// False when the connectivity service is missing, no network is active, or the active
			// network reports itself unavailable.
			if (netinfo != null && netinfo.isAvailable()) {
				return true;
			}
		}
		return false;
	}	
}
