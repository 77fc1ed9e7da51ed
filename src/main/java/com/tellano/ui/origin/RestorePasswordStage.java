/*
 * Collects an email address and asks the server to reset that account's password. The caller sets
 * lastStage, which both the return button and back navigation hand to the activity's changeStage.
 * The sure button validates the email first. On success, the email is passed in a bundle to the
 * activity's success stage. On failure, the error is shown without leaving the stage.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.tellano.network.RestorePasswordRequest;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.ResourcesUtil;

public class RestorePasswordStage extends Stage
{
	private EditTextWrapper emailText;
	/**
	 * Kept per instance instead of read from the activity, so this stage returns wherever
	 * setLastStage pointed it; it stays null if setLastStage is never called.
	 */
	private Stage lastStage;
	
	public void setLastStage(Stage stage)
	{
		this.lastStage = stage;
	}
	
	@Override
	public Stage getLastStage()
	{
		return this.lastStage;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "sevenga_fragment_restore_password"), null);
		view.findViewById(ResourcesUtil.getId(getActivity(), "restorepassword_sure_btn")).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// emailText is assigned further down in onCreateView, which is safe because the
				// listener reads it only when clicked.
				final String email = emailText.getText().toString();
				if (!validEmail(email))
				{
					// validEmail has already shown the toast and shake; alert additionally marks
					// the input field itself.
					emailText.alert();
				}
				else
				{
					new RestorePasswordRequest(email)
					{
						@Override
						protected void onRestorePasswordSuccess()
						{
							Bundle bundle = new Bundle();
							bundle.putString("email", email);
							// The request answers asynchronously, so the fragment may have been
							// detached by then; the success stage is opened only while an activity
							// is attached.
							if (RestorePasswordStage.this.getActivity() != null)
								((OriginalLoginActivity) RestorePasswordStage.this.getActivity()).toRestorePasswordSuccess(bundle);
						}
						
						@Override
						protected void onRestorePasswordFailed(int errorCode, String errorMessage)
						{
							RestorePasswordStage.this.showErrorMessage(errorMessage);
						}
					}.connect();
				}
			}
		});
		view.findViewById(ResourcesUtil.getId(getActivity(), "restorepassword_return_btn")).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((OriginalLoginActivity) getActivity()).changeStage(lastStage, false);
			}
		});
		// Wraps the edit text with its clear and alert icons so the click handler can read text
		// and flag errors through one object.
		emailText = new EditTextWrapper((EditText) view.findViewById(ResourcesUtil.getId(getActivity(), "restorepassword_username_edittext")), (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "restorepassword_username_clear")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "restorepassword_username_alert")));		
		return view;
	}
	
	@Override
	protected void onBack()
	{
		((OriginalLoginActivity) getActivity()).changeStage(this.lastStage, false);
		
	}
}
