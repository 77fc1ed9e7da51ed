package com.tellano.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.tellano.engine.TellanoPlatform;
import com.tellano.engine.controller.TellanoController;

/**
 * Base of the login screens. It reports its lifecycle to the activity manager and gives
 * subclasses the support fragment manager.
 */
public class LoginActivity extends FragmentActivity {

	/**
	 * Set in onCreate, before a subclass shows its first stage.
	 */
	protected FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentManager = getSupportFragmentManager();
		TellanoController.getInstance().getActivityManager().notifyLoginActivityCreate(this);
	}

	@Override
	protected void onStart() {
		TellanoPlatform.getInstance().onActivityStart();
		super.onStart();
	}

	@Override
	protected void onStop() {
		TellanoPlatform.getInstance().onActivityStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		TellanoController.getInstance().getActivityManager().notifyLoginActivityDestroy();
		super.onDestroy();
	}
}
