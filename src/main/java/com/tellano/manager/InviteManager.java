package com.tellano.manager;

import android.app.Activity;

import com.tellano.event.handler.InviteHandler;

import java.util.List;

/**
 * Invites friends through a third platform; the result comes as an InviteEvent.
 */
public interface InviteManager {

	public void requestInvite(Activity activity, String platformName, InviteRequest request, InviteHandler handler);

	public List<String> getEnabledPlatformNames();

	public boolean isPlatformEnabled(String platformName);

	/**
	 * What an invite sends.
	 */
	public static class InviteRequest {

		private final String title;

		private final String message;

		public InviteRequest(String title, String message) {
			this.title = title;
			this.message = message;
		}

		public String getTitle() {
			return title;
		}

		public String getMessage() {
			return message;
		}

		/**
		 * Hands the pending request over to the platform implementation.
		 */
		public static class Holder {

			public static InviteRequest sRequest;
		}
	}
}
