/*
 * Shows the credentials of a newly registered account and lets the user log in with them in one
 * tap. onStart copies username, password and email from the fragment arguments into fields and the
 * message text. The login button's request reads those fields. On success, the login is reported
 * to the controller, stored through dbHelper and the activity is closed without cancel events. On
 * failure, the server message is shown with a shake.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellano.engine.controller.TellanoController;
import com.tellano.network.LoginRequest;
import com.tellano.utils.DBHelper;
import com.tellano.utils.ResourcesUtil;
import com.tellano.utils.SevengaString;
import com.tellano.utils.VerifyUtil;

public class RegisterSuccessStage extends Stage
{
	/**
	 * Filled with one "hint : value" line per credential in onStart.
	 */
	private TextView messageText;
	/**
	 * Visible only while the controller's static register flag is set.
	 */
	private TextView bindText;
	private String username;
	private String password;
	private String email;
	
	/**
	 * Obtained from the controller in onCreateView and used only after a successful login.
	 */
	private DBHelper dbHelper;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "sevenga_fragment_register_success"), null);
		view.findViewById(ResourcesUtil.getId(getActivity(), "registersuccess_loginnow_btn")).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{	new LoginRequest(RegisterSuccessStage.this.username, RegisterSuccessStage.this.password)
				{
					
					@Override
					protected void onLoginSuccess(final String username, final String password, final String userId, final String displayName, final String loginToken, final String userType)
					{
						// The login is reported as a normal login and as guest-upgrade
						// information, using the same userId and loginToken.
						TellanoController.getInstance().notifyNormalLoginSuccess(username, password, userId, displayName, loginToken, userType);
						TellanoController.getInstance().notifyGuestUpgradeSuccessInformation(userId, loginToken);
						TellanoController.getInstance().sendMarkToSP(false);
						// The database write is posted to the controller's main-thread runner
						// rather than run inline, stamped with the time that runnable runs.
						TellanoController.getInstance().post2MainThread(new Runnable()
						{
							@Override
							public void run()
							{
								long loginTime = System.currentTimeMillis();
								RegisterSuccessStage.this.dbHelper.insertOrUpdate(username, password, userId, displayName, loginToken, userType, loginTime, 1);
							}
						});
						// Passing false closes the progress dialog and finishes the activity
						// without dispatching the cancel events.
						RegisterSuccessStage.this.requestExit(false);
					}
					
					@Override
					protected void onLoginFailed(int errorCode, String errorMessage)
					{
						// Shows the server's message as a toast and shakes the activity; the stage
						// stays open so the user can retry.
						RegisterSuccessStage.this.showErrorMessage(errorMessage);
					}
				}.connect();
			}
		});
		messageText = (TextView) view.findViewById(ResourcesUtil.getId(getActivity(), "registersuccess_message"));
		bindText = (TextView) view.findViewById(ResourcesUtil.getId(getActivity(), "sevenga_register_bind_text"));
		dbHelper = TellanoController.getInstance().getDBHelper();
		return view;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		Bundle bundle = getArguments();
		// With no arguments the fields stay null and the message text keeps its layout content.
		if (bundle != null)
		{
			username = bundle.getString("username");
			password = bundle.getString("password");
			email = bundle.getString("email");
			StringBuilder sb = new StringBuilder();
			sb.append(SevengaString.username_hint).append(" : ").append(username).append("\r\n");
			sb.append(SevengaString.password_hint).append(" : ").append(password).append("\r\n");
			// The email line is added only when an email was supplied.
			if (VerifyUtil.notEmpty(email))
			{
				sb.append(SevengaString.email_hint).append(" : ").append(email).append("\r\n");
			}
			messageText.setText(sb.toString());
			if(TellanoController.register)
			{
				bindText.setVisibility(View.VISIBLE);
			}
			else
			{
				bindText.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void onBack()
	{
		// Backing out counts as a cancel, so requestExit dispatches the login and upgrade events
		// with code 1 before finishing.
		requestExit(true);
		
	}
	
}
