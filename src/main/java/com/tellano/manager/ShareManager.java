package com.tellano.manager;

import android.app.Activity;
import android.graphics.Bitmap;

import com.tellano.event.handler.ShareHandler;

import java.util.List;

/**
 * Shares a message through a third platform; the result comes as a ShareEvent.
 */
public interface ShareManager {

	public void requestShare(Activity activity, String platformName, ShareRequest request, ShareHandler handler);

	public List<String> getEnabledPlatformNames();

	public boolean isPlatformEnabled(String platformName);

	/**
	 * What a share posts. The message may be edited by the user before posting.
	 */
	public static class ShareRequest {

		private String message;

		private final String appName;

		private final String description;

		private final String caption;

		private final Bitmap pictureSource;

		public ShareRequest(String message, String appName, String description, String caption,
				Bitmap pictureSource) {
			this.message = message;
			this.appName = appName;
			this.description = description;
			this.caption = caption;
			this.pictureSource = pictureSource;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getAppName() {
			return appName;
		}

		public String getDescription() {
			return description;
		}

		public String getCaption() {
			return caption;
		}

		/**
		 * The picture to post, or null for none.
		 */
		public Bitmap getPictureSource() {
			return pictureSource;
		}

		/**
		 * Hands the pending request over to ShareActivity and the platform implementation.
		 */
		public static class Holder {

			public static ShareRequest sRequest;
		}
	}
}
