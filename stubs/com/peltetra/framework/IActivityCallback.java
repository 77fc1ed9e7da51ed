/* Stand-in for the engine's plug-in framework (the plug-ins' host): the activity lifecycle a plug-in listens to. */
package com.peltetra.framework;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface IActivityCallback {
	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onCreate(Bundle savedInstanceState);

	void onDestroy();

	void onNewIntent(Intent intent);

	void onPause();

	void onRestart();

	void onResume();

	void onStart();

	void onStop();

	void onBackPressed();

	void onConfigurationChanged(Configuration newConfig);

	void onSaveInstanceState(Bundle outState);

	void onWindowFocusChanged(boolean hasFocus);
}
