/*
 * Asks the user to confirm switching to a third-party login. The platform name comes from the
 * "tpName" argument. Confirming looks that platform up in the controller's third-platform manager
 * and calls requestLogin with null. A missing name only logs a warning, and the stage stays open.
 * Return and back navigation both go to the stage that the base getLastStage reads from the
 * activity.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellano.engine.controller.TellanoController;
import com.tellano.utils.Debug;
import com.tellano.utils.ResourcesUtil;

public class SwichtRemindingStage extends Stage
{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "sevenga_fragment_swicht_reminding"), null);
		view.findViewById(ResourcesUtil.getId(getActivity(), "swicht_sure_btn")).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Arguments are read at click time, so a bundle set after the view was created
				// still applies.
				Bundle bundle = getArguments();
				String tpName = null;
				if(bundle != null)
				{
					tpName = bundle.getString("tpName");
				}
				if(tpName != null)
				{
					TellanoController.getInstance().getThirdPlatformManager().getThirdPlatformByName(tpName).requestLogin(null);
				}else{
					Debug.w("SwichtRemindingStage ======>>>>  tpName = null");
				}
			}
		});
		view.findViewById(ResourcesUtil.getId(getActivity(), "swicht_reminding_return")).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Routed through onBack so the button and system back navigation follow one path.
				onBack();
			}
		});

		return view;
	}

	@Override
	protected void onBack()
	{
		((OriginalLoginActivity) getActivity()).changeStage(getLastStage(), false);
	}
}
