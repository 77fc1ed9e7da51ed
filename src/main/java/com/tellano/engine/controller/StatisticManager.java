package com.tellano.engine.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellano.engine.pingback.MemoryPingBackEventCache;
import com.tellano.engine.pingback.PingBackEvent;
import com.tellano.engine.pingback.PingBackEventCache;
import com.tellano.entity.User;
import com.tellano.network.NetworkClient;
import com.tellano.network.NetworkClientFactory;
import com.tellano.network.NetworkCode;
import com.tellano.network.NetworkUtil;
import com.tellano.network.Request;
import com.tellano.network.Response;
import com.tellano.receiver.SevengaReferrerReceiver;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Queues statistics (ping-back events) and posts them to the statistics server.
 */
public class StatisticManager {

	private static final String ACTION_PATH = "/api/pingback/action";

	private final PingBackEventCache pingBackCache = new MemoryPingBackEventCache();
	private final NetworkClient client;
	private final Object sendLock = new Object();

	public StatisticManager(Context context) {
		pingBackCache.init(context);
		client = NetworkClientFactory.newClient();
		client.setAsync(false);
	}

	public void release() {
		pingBackCache.release();
	}

	public PingBackEventCache getPingBackCache() {
		return pingBackCache;
	}

	/**
	 * Sends an action with a position, then the value map's entries.
	 */
	public void sendActionInfo(String position, String name, Map<String, String> valueMap) {
		sendAction(position, name, valueMap, false);
	}

	/**
	 * Sends an action without a position; withUser adds the logged-in user's user_id (false for the install referrer, sent before any login).
	 */
	public void sendActionInfo(String name, Map<String, String> valueMap, boolean withUser) {
		sendAction("", name, valueMap, withUser);
	}

	/**
	 * Sends the install referrer that SevengaReferrerReceiver saved while the platform was down, as
	 * the receiver would have, and forgets it; nothing when none is saved.
	 */
	public void sendSavedReferrer(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SevengaReferrerReceiver.SP_KEY, SevengaReferrerReceiver.REFERRER_SP_MODE);
		String referrer = sp.getString(SevengaReferrerReceiver.REFERRER_KEY, null);
		if (referrer != null) {
			sendActionInfo("install_referrer", Collections.singletonMap("referrer", referrer), false);
			sp.edit().remove(SevengaReferrerReceiver.REFERRER_KEY).commit();
		}
	}

	private void sendAction(String position, String name, Map<String, String> valueMap, boolean withUser) {
		TellanoController controller = TellanoController.getInstance();
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_id", controller.getAppId());
		params.put("udid", controller.getSystemInfo().udid);
		params.put("lang", controller.getAppLanguage());
		params.put("position", position);
		params.put("name", name);
		User user = controller.getUserSession().getActiveUser();
		if (withUser && user != null) {
			params.put("user_id", user.getUserId());
		}
		if (valueMap != null) {
			params.putAll(valueMap);
		}
		String address = NetworkUtil.getStatisticHostAddress() + ACTION_PATH;
		pingBackCache.offerEvent(new PingBackEvent(address, NetworkUtil.makeDataString(params)));
		notifySendAction();
	}

	/**
	 * Posts the queued events, oldest first, on a background thread; an event leaves the cache once
	 * the server answers ret 0, and sending stops at the first failure (kept for the next call).
	 */
	public void notifySendAction() {
		new Thread("tellano-pingback") {
			@Override
			public void run() {
				synchronized (sendLock) {
					PingBackEvent event;
					while ((event = pingBackCache.pollEvent()) != null) {
						if (!send(event)) {
							break;
						}
						pingBackCache.removeEvent(event);
					}
				}
			}
		}.start();
	}

	private boolean send(PingBackEvent event) {
		final boolean[] sent = new boolean[1];
		Request request = new Request().setRequestAddress(event.getAddress()).addParam("a", event.getData());
		request.setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				sent[0] = result.getCode() == NetworkCode.NO_ERROR;
			}
		});
		client.connect(request);
		return sent[0];
	}
}
