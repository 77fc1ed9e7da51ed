package com.tellano.example;

import android.app.Activity;
import android.content.Intent;

import com.peltetra.framework.IActivityCallback;
import com.peltetra.framework.PluginWrapper;

/**
 * The game's activity as the engine framework runs it: it forwards its lifecycle to the activity
 * callback that a plug-in registered with the framework.
 */
public class ExampleHostActivity extends Activity {

	private static IActivityCallback callback() {
		return PluginWrapper.getActivityCallback();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (callback() != null) {
			callback().onStart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (callback() != null) {
			callback().onResume();
		}
	}

	@Override
	protected void onPause() {
		if (callback() != null) {
			callback().onPause();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (callback() != null) {
			callback().onStop();
		}
		super.onStop();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (callback() != null) {
			callback().onNewIntent(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (callback() != null) {
			callback().onActivityResult(requestCode, resultCode, data);
		}
	}
}
