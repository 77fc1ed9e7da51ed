/*
 * Stand-in for the platform's servers (game SDK server, statistics and BI agent, the framework's
 * login/order servers, the third platform): one small HTTP server on 127.0.0.1. Each group's
 * endpoints register their paths in the constructor.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer {

	public static final int PORT = 18765;

	public static final String APP_KEY = "7f3c9a21e4b84d1f";

	private static final byte[] AES_KEY = "TellanoAesKey128".getBytes(StandardCharsets.US_ASCII);

	private static final SecureRandom RANDOM = new SecureRandom();

	private static StubServer shared;

	private final HttpServer server;

	private final Map<String, Endpoint> routes = new ConcurrentHashMap<String, Endpoint>();

	/** Answers one request. */
	public interface Endpoint {
		void handle(Call call) throws Exception;
	}

	private StubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				dispatch(exchange);
			}
		});
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "stubserver");
			thread.setDaemon(true);
			return thread;
		}));
		GameServerEndpoints.register(this);
		ThirdPlatformEndpoints.register(this);
		FrameworkEndpoints.register(this);
		server.start();
	}

	/** Starts the server on PORT once per JVM and returns it; later calls return the running one. */
	public static synchronized StubServer startShared() {
		if (shared == null) {
			try {
				shared = new StubServer(PORT);
			} catch (IOException e) {
				throw new IllegalStateException("cannot start the stub server on port " + PORT, e);
			}
		}
		return shared;
	}

	/** Runs the server on args[0] (or PORT) until killed. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		new StubServer(port);
		System.out.println("stub server on http://127.0.0.1:" + port);
		Thread.currentThread().join();
	}

	/** Routes an exact path to the endpoint. */
	public void route(String path, Endpoint endpoint) {
		routes.put(path, endpoint);
	}

	/** A fresh random token. */
	public static String newToken() {
		byte[] bytes = new byte[16];
		RANDOM.nextBytes(bytes);
		return hex(bytes);
	}

	/** Lowercase hex MD5 of the UTF-8 bytes. */
	static String md5(String s) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		Call call = new Call(exchange);
		Endpoint endpoint = routes.get(call.path());
		try {
			if (endpoint == null) {
				call.send(404, "text/plain", ("no route " + call.path()).getBytes(StandardCharsets.UTF_8));
				return;
			}
			try {
				endpoint.handle(call);
			} catch (IllegalArgumentException e) {
				call.reply(-5, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (!call.sent) {
				call.send(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			exchange.close();
		}
	}

	/** One request and its answer. */
	public static final class Call {

		private final HttpExchange exchange;

		private final Map<String, String> params = new HashMap<String, String>();

		private boolean sent;

		Call(HttpExchange exchange) throws IOException {
			this.exchange = exchange;
			parse(exchange.getRequestURI().getRawQuery());
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				body.write(buffer, 0, n);
			}
			parse(new String(body.toByteArray(), StandardCharsets.UTF_8));
		}

		private void parse(String encoded) throws IOException {
			if (encoded == null || encoded.isEmpty()) {
				return;
			}
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}

		public String path() {
			return exchange.getRequestURI().getPath();
		}

		/** A query or urlencoded form parameter, decoded; null if absent. */
		public String param(String name) {
			return params.get(name);
		}

		/** All query and form parameters, decoded. */
		Map<String, String> params() {
			return new HashMap<String, String>(params);
		}

		/** http://127.0.0.1:port of this server. */
		String baseUrl() {
			return "http://127.0.0.1:" + exchange.getLocalAddress().getPort();
		}

		/**
		 * The SDK's params: field a decrypted, its sign checked against APP_KEY.
		 * @throws IllegalArgumentException if a is missing, does not decrypt or the sign is wrong (answered as ret -5)
		 */
		public JSONObject sdkParams() throws Exception {
			String a = param("a");
			if (a == null) {
				throw new IllegalArgumentException("no field a");
			}
			JSONObject envelope;
			String data;
			try {
				Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"));
				byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(a));
				envelope = new JSONObject(new String(plain, StandardCharsets.UTF_8));
				data = envelope.getString("data");
			} catch (GeneralSecurityException | JSONException e) {
				throw new IllegalArgumentException("field a does not decrypt", e);
			}
			if (!md5(data + APP_KEY).equals(envelope.optString("sign"))) {
				throw new IllegalArgumentException("bad sign");
			}
			return new JSONObject(URLDecoder.decode(data, "UTF-8"));
		}

		/** Answers {"ret": ret, "data": data}. */
		public void reply(int ret, JSONObject data) throws IOException {
			JSONObject json = new JSONObject();
			try {
				json.put("ret", ret);
				if (data != null) {
					json.put("data", data);
				}
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			replyJson(json);
		}

		/** Answers plain JSON. */
		public void replyJson(JSONObject json) throws IOException {
			replyBytes("application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
		}

		public void replyBytes(String contentType, byte[] body) throws IOException {
			send(200, contentType, body);
		}

		/** HTTP 302 to location. */
		public void redirect(String location) throws IOException {
			exchange.getResponseHeaders().set("Location", location);
			sent = true;
			exchange.sendResponseHeaders(302, -1);
		}

		private void send(int status, String contentType, byte[] body) throws IOException {
			exchange.getResponseHeaders().set("Content-Type", contentType);
			sent = true;
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}
}
