package com.tellano.manager;

/**
 * Reports game user data to the platform's statistics and BI services.
 */
public interface AnalyticsManager {

	/**
	 * type 0 sends the game info to the SDK statistics.
	 */
	public void analyticsUser(int type, GameUserInfo userInfo);

	/**
	 * action 11 reports a tutorial step, 12 a heartbeat.
	 */
	public void analyticsBI(int action, GameUserInfo userInfo);

	/**
	 * What the game knows about its user; fields are set directly.
	 */
	public static class GameUserInfo {

		public String userId;

		public String gameUserId;

		public String gameUserName;

		public String serverId;

		public String registTime;

		public String channelId;

		public String userDays;

		public String firstexperienceStep;
	}
}
