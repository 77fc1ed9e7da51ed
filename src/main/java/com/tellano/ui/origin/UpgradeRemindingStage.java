/*
 * Shows a reminder before a third-party bind. The confirm button reads the platform name from the
 * fragment arguments under "tpName", looks the platform up through the controller and asks it to
 * bind; if no name is present, it only logs. The return button and back both hand the stage set
 * through setLastStage to the activity's changeStage.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.thirdplatform.ThirdPlatform;
import com.tellano.utils.Debug;
import com.tellano.utils.ResourcesUtil;

public class UpgradeRemindingStage extends Stage {
	/**
	 * Set by whoever opens this stage; onBack passes it to changeStage as the stage to show.
	 */
	private Stage lastStage;

	public void setLastStage(Stage lastStage) {
		this.lastStage = lastStage;
	}

	@Override
	public Stage getLastStage() {
		return lastStage;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "sevenga_fragment_upgrade_reminding"), null);
		view.findViewById(ResourcesUtil.getId(getActivity(), "upgrade_sure_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Arguments may be absent, and then tpName stays null and only the log line runs.
				Bundle bundle = getArguments();

				String tpName = null;
				if (bundle!=null){
					tpName	 = bundle.getString("tpName");

				}


				if (tpName != null) {
					// 通过tpName进行绑定
					ThirdPlatform thirdPlatform = TellanoController.getInstance().getThirdPlatformManager()
							.getThirdPlatformByName(tpName);

					// The bind starts from whatever platform the manager returns for that name.
					thirdPlatform.requestBind();
				} else {
					Debug.i("UpgradeRemindingStage ======>>>>  tpName = null");
				}
			}
		});

		// 返回按钮
		view.findViewById(ResourcesUtil.getId(getActivity(), "upgrade_reminding_return")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Routes through onBack so the return button and system back take the same path.
				UpgradeRemindingStage.this.onBack();
			}
		});
		return view;
	}

	@Override
	protected void onBack() {
		((OriginalLoginActivity) getActivity()).changeStage(getLastStage(), false);

	}
}
