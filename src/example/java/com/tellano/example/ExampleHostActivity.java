/*
 * Relays each lifecycle step, plus onNewIntent and onActivityResult, to every IActivityCallback
 * from PluginWrapper.getActivityCallbacks. The list is read anew on each call, so a callback
 * registered after the activity was created is reached from its next step on.
 */
package com.tellano.example;

import android.app.Activity;
import android.content.Intent;

import com.peltetra.framework.IActivityCallback;
import com.peltetra.framework.PluginWrapper;

/**
 * The game's activity as the engine framework runs it: it forwards its lifecycle to each activity
 * callback that a plug-in registered with the framework, in the order they were set.
 */
public class ExampleHostActivity extends Activity {

	@Override
	protected void onStart() {
		super.onStart();
		for (IActivityCallback callback : PluginWrapper.getActivityCallbacks()) {
			callback.onStart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (IActivityCallback callback : PluginWrapper.getActivityCallbacks()) {
			callback.onResume();
		}
	}

	/**
	 * On the way down the callbacks run before super, the reverse of onStart and onResume. Each
	 * plug-in therefore handles pause, stop and destroy before the framework's own handling of
	 * that step.
	 */
	@Override
	protected void onPause() {
		for (IActivityCallback callback : PluginWrapper.getActivityCallbacks()) {
			callback.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		for (IActivityCallback callback : PluginWrapper.getActivityCallbacks()) {
			callback.onStop();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		for (IActivityCallback callback : PluginWrapper.getActivityCallbacks()) {
			callback.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		for (IActivityCallback callback : PluginWrapper.getActivityCallbacks()) {
			callback.onNewIntent(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (IActivityCallback callback : PluginWrapper.getActivityCallbacks()) {
			callback.onActivityResult(requestCode, resultCode, data);
		}
	}
}
