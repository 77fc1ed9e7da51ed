/*
 * Shows an editable preview of a pending share request and hands the edited request to a named
 * third-party platform. onCreate takes the request from the static
 * ShareManager.ShareRequest.Holder.sRequest and the platform name from the intent, fills the views
 * and wires the share button. Activity results, start and stop are forwarded to TellanoPlatform
 * before super runs.
 */
package com.tellano.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellano.engine.TellanoPlatform;
import com.tellano.engine.controller.TellanoController;
import com.tellano.event.ShareEvent;
import com.tellano.manager.ShareManager;
import com.tellano.utils.ResourcesUtil;

public class ShareActivity extends Activity {

	/**
	 * called on create
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Follows the controller's screen orientation; any value other than landscape or portrait
		// leaves the requested orientation unset.
		if (TellanoController.getInstance().getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (TellanoController.getInstance().getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(ResourcesUtil.getLayoutId(this, "sevenga_origin_share_view"));
		Intent intent = this.getIntent();
		// The request comes from a static holder rather than the intent, so it must be set before
		// this activity starts.
		final ShareManager.ShareRequest request = ShareManager.ShareRequest.Holder.sRequest;
		final String platformName = intent.getStringExtra("platform_name");

		final EditText shareMessage = (EditText) findViewById(ResourcesUtil.getId(this, "sevenga_share_edittext"));
		shareMessage.setText(request.getMessage());

		((TextView) findViewById(ResourcesUtil.getId(this, "sevenga_share_appname"))).setText(request.getAppName());
		((TextView) findViewById(ResourcesUtil.getId(this, "sevenga_share_description"))).setText(request.getDescription());
		((TextView) findViewById(ResourcesUtil.getId(this, "sevenga_share_caption"))).setText(request.getCaption());
		findViewById(ResourcesUtil.getId(this, "sevenga_share_sharebtn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the edited text back, clears the static holder, then looks up the
				// platform by the intent's name and asks it to share.
				request.setMessage(shareMessage.getText().toString());
				ShareManager.ShareRequest.Holder.sRequest = null;
				TellanoController.getInstance().getThirdPlatformManager().getThirdPlatformByName(platformName).requestShare(request);
				ShareActivity.this.finish();
			}
		});
		// Without a bitmap the image view is set to GONE, so it takes no space in the layout.
		if (request.getPictureSource() != null) {
			ImageView image = (ImageView) findViewById(ResourcesUtil.getId(this, "sevenga_share_image"));
			image.setImageBitmap(request.getPictureSource());
		} else {
			View view = findViewById(ResourcesUtil.getId(this, "sevenga_share_image"));
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * called on activity result
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is forwarded to TellanoPlatform whatever its request code.
		TellanoPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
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
	public void onBackPressed() {
		// Backing out dispatches a ShareEvent with code 4 and no data, then closes without calling
		// any platform.
		TellanoController.getInstance().getEventManager().dispatchEvent(new ShareEvent(4, null));
		finish();
	}

}
