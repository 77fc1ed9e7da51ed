/*
 * Sends game user data to statistic and BI endpoints, choosing the target by an integer code.
 * analyticsUser with type 0 queues a pingback event for the statistic manager to send. analyticsBI
 * with action 11 or 12 posts tutorial or heartbeat data at once through a BIRequest whose outcome
 * is only logged. Any other code does nothing.
 */
package com.tellano.engine.manager.impl;

import android.util.Log;

import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.pingback.PingBackEvent;
import com.tellano.manager.AnalyticsManager;
import com.tellano.network.BIRequest;
import com.tellano.network.NetworkUtil;
import com.tellano.utils.TimeUnit;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsManagerImpl implements AnalyticsManager {

	@Override
	public void analyticsUser(int type, GameUserInfo userInfo) {
		// Only type 0 is handled; any other value is ignored.
		switch (type) {
		case 0:
			sendGameInfoToSDK(userInfo);
			break;

		default:
			break;
		}
	}

	@Override
	public void analyticsBI(int action, GameUserInfo gameUserInfo) {
		// Action 11 sends tutorial data and 12 sends a heartbeat; any other action is dropped
		// without notice.
		switch (action) {
		case 11:
			sendTutorialToBI(gameUserInfo);
			break;
		case 12:
			sendHeartbeatToBI(gameUserInfo);
			break;
		default:
			break;
		}
	}

	/**
	 * The request is not sent here. It is queued as a PingBackEvent, and notifySendAction then
	 * prompts the statistic manager to deliver it.
	 */
	private void sendGameInfoToSDK(GameUserInfo userInfo) {
		String address = NetworkUtil.getStatisticHostAddress() + "/api"
				+ "/pingback" + "/set_game_info";
		Map<String, String> paramsMap = new HashMap<>();

		paramsMap.put("app_id", TellanoController.getInstance().getAppId());
		paramsMap.put("udid", TellanoController.getInstance().getSystemInfo().udid);
		paramsMap.put("user_id", userInfo.userId);
		paramsMap.put("game_user_id", userInfo.gameUserId);
		paramsMap.put("game_server_id", userInfo.serverId);
		paramsMap.put("regist_time", userInfo.registTime);
		paramsMap.put("lang", TellanoController.getInstance().getAppLanguage());

		// Flattens the parameter map into the body string that is stored with the event.
		String dataString = NetworkUtil.makeDataString(paramsMap);
		
		TellanoController.getInstance().getStatisticManager().getPingBackCache()
				.offerEvent(new PingBackEvent(address, dataString));
		
		TellanoController.getInstance().getStatisticManager().notifySendAction();
		
	}
	
	@Deprecated
	private void sendLoginToBI(GameUserInfo userInfo) {
		HashMap<String, String> parameter = new HashMap<>();
		parameter.put("user_id", userInfo.gameUserId);
		parameter.put("channel", userInfo.channelId);
		parameter.put("day", userInfo.userDays);
		parameter.put("zid", userInfo.serverId);
		long curTime = System.currentTimeMillis();
		parameter.put("timestamp", String.valueOf(curTime / TimeUnit.SECOND));

		String path = "http://" + NetworkUtil.sDebug_bi_host_address + "/v1/user/login";
		new BIRequest(path, parameter) {

			@Override
			protected void onSuccess(int status, String data) {
				Log.d("AnalyticsManager", "onSuccess -> code=" + status + ", msg=" + data);
			}

			@Override
			protected void onFailed(int status, String data) {
				Log.d("AnalyticsManager", "onFailed -> code=" + status + ", msg=" + data);
			}
		}.connect();
	}
	
	private void sendTutorialToBI(GameUserInfo userInfo) {
		HashMap<String, String> parameter = new HashMap<>();
		parameter.put("user_id", userInfo.gameUserId);
		parameter.put("channel", userInfo.channelId);
		parameter.put("step", userInfo.firstexperienceStep);
		parameter.put("zid", userInfo.serverId);
		// The timestamp is the current time in milliseconds divided by TimeUnit.SECOND; the
		// heartbeat uses the same conversion.
		long curTime = System.currentTimeMillis();
		parameter.put("timestamp", String.valueOf(curTime / TimeUnit.SECOND));
		
		// Both callbacks only log, so a failed request is neither retried nor reported to the
		// caller.
		String path = "http://" + NetworkUtil.sDebug_bi_host_address + "/v1/user/tutorial";
		new BIRequest(path, parameter) {
			
			@Override
			protected void onSuccess(int status, String data) {
				Log.d("AnalyticsManager", "onSuccess -> code=" + status + ", msg=" + data);
			}
			
			@Override
			protected void onFailed(int status, String data) {
				Log.d("AnalyticsManager", "onFailed -> code=" + status + ", msg=" + data);
			}
		}.connect();
	}
	
	/**
	 * The heartbeat payload is the tutorial payload without the step field.
	 */
	private void sendHeartbeatToBI(GameUserInfo userInfo) {
		HashMap<String, String> parameter = new HashMap<>();
		parameter.put("user_id", userInfo.gameUserId);
		parameter.put("channel", userInfo.channelId);
		parameter.put("zid", userInfo.serverId);
		long curTime = System.currentTimeMillis();
		parameter.put("timestamp", String.valueOf(curTime / TimeUnit.SECOND));
		
		String path = "http://" + NetworkUtil.sDebug_bi_host_address + "/v1/user/heartbeat";
		new BIRequest(path, parameter) {

			@Override
			protected void onSuccess(int status, String data) {
				Log.d("AnalyticsManager", "onSuccess -> code=" + status + ", msg=" + data);
			}

			@Override
			protected void onFailed(int status, String data) {
				Log.d("AnalyticsManager", "onFailed -> code=" + status + ", msg=" + data);
			}
		}.connect();
	}

}
