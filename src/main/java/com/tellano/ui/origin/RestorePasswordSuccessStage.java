/*
 * Confirms that a password reset was sent by showing the email passed in the arguments. The sure
 * button dispatches a UserLoginEvent with code 1, the same login event requestExit(true) sends but
 * without the upgrade event. It then closes through onBack, which finishes without dispatching
 * cancel events.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellano.engine.controller.TellanoController;
import com.tellano.event.UserLoginEvent;
import com.tellano.utils.ResourcesUtil;

public class RestorePasswordSuccessStage extends Stage
{
	private TextView messageText;
	private String email;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "sevenga_fragment_restore_password_success"), null);
		view.findViewById(ResourcesUtil.getId(getActivity(), "restorepasswordsuccess_sure_btn")).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TellanoController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(1, null));
				onBack();
			}
		});
		messageText = (TextView) view.findViewById(ResourcesUtil.getId(getActivity(), "restorepasswordsuccess_message"));
		return view;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			email = bundle.getString("email");
			// The message shows only the bare email; without arguments the text is left as
			// inflated.
			messageText.setText(email);
		}
	}
	
	@Override
	protected void onBack()
	{
		// False avoids a second pair of cancel events, since the sure button has already
		// dispatched its login event.
		requestExit(false);
		
	}
	
}
