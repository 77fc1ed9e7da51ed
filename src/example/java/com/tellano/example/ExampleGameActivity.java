package com.tellano.example;

import android.app.Activity;
import android.os.Bundle;

import com.tellano.engine.TellanoPlatform;
import com.tellano.entity.User;
import com.tellano.event.handler.UserLoginHandler;

/**
 * An example game: it starts the platform with the shipped config (src/main/assets/tellano_config.xml),
 * then logs a user in without screens, and prints what comes back.
 */
public class ExampleGameActivity extends Activity {

	/** Set once the example has nothing more to wait for. */
	volatile boolean finished;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TellanoPlatform.init(this, new TellanoPlatform.PlatformInitCompleteCallback() {
			@Override
			public void onPlatformInitComplete(final int status) {
				System.out.println("[game] platform init status: " + status);
				if (status != SUCCESS) {
					finished = true;
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						requestLogin();
					}
				});
			}
		});
	}

	private void requestLogin() {
		TellanoPlatform.getInstance().getUserManager().requestFast(this, new UserLoginHandler() {
			@Override
			protected void onLoginSuccess(User user) {
				System.out.println("[game] logged in: user id " + user.getUserId() + ", name " + user.getDisplayName()
						+ ", type " + user.getUserType());
				finished = true;
			}

			@Override
			protected void onLoginFailed() {
				System.out.println("[game] login failed");
				finished = true;
			}

			@Override
			protected void onUserCancel() {
				System.out.println("[game] login cancelled");
				finished = true;
			}
		});
	}
}
