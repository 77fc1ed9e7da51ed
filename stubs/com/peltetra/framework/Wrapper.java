/* Stand-in for the engine's plug-in framework (the plug-ins' host): the plug-ins' developer info, the framework's server URLs and its HTTP post. */
package com.peltetra.framework;

import com.peltetra.Util.SdkHttpListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

public class Wrapper {
	/** The framework's servers: the stand-in server on this machine (stubs/stubserver). */
	static final String SERVER = "http://127.0.0.1:18765/framework";
	static final String LOGIN_URL = SERVER + "/login";

	public static Hashtable<String, String> getDeveloperInfo() {
		Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("tcRate", "10");
		info.put("tcCheckBalance", SERVER + "/tencent/balance");
		info.put("tencentSubChannel", "");
		info.put("oauthLoginServer", LOGIN_URL);
		return info;
	}

	public static String getSDKParm_r_order_url(String sdkServerName) {
		return SERVER + "/" + sdkServerName + "/order";
	}

	public static String getSDKParm_r_nofify_url(String sdkServerName) {
		return SERVER + "/" + sdkServerName + "/notify";
	}

	/** A table of keys[i] = values[i], a null value as "". */
	static Hashtable<String, String> table(String[] keys, String... values) {
		Hashtable<String, String> table = new Hashtable<String, String>();
		for (int i = 0; i < keys.length; i++) {
			table.put(keys[i], values[i] == null ? "" : values[i]);
		}
		return table;
	}

	/**
	 * POSTs params (less urlKey) as a form to the URL held under urlKey, on a new thread; an HTTP 200
	 * body goes to listener.onResponse on that thread, anything else to onError.
	 */
	static void post(Hashtable<String, String> params, String urlKey, final SdkHttpListener listener) {
		final Hashtable<String, String> form = new Hashtable<String, String>(params);
		final String url = form.remove(urlKey);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body;
				try {
					StringBuilder sb = new StringBuilder();
					for (Map.Entry<String, String> e : form.entrySet()) {
						sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
								.append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(sb.toString().getBytes("UTF-8"));
					out.close();
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						listener.onError();
						return;
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) > 0;) {
						bytes.write(buffer, 0, n);
					}
					in.close();
					body = bytes.toString("UTF-8");
				} catch (IOException e) {
					listener.onError();
					return;
				}
				listener.onResponse(body);
			}
		}, "framework-http").start();
	}
}
