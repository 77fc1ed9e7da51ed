/*
 * Login screen that prefills the cached username and password. When both are empty, it asks the
 * server for a guest account and fills the fields and the cache with the result. The login button
 * validates the username, then the password, and alerts on the first invalid field. Otherwise it
 * sends a LoginRequest whose success notifies the controller, records the login key, stores the
 * account row through dbHelper and exits. The show-password box flips passwordHidden and switches
 * the password field's input type.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.tellano.engine.controller.TellanoController;
import com.tellano.network.FastLoginRequest;
import com.tellano.network.LoginRequest;
import com.tellano.ui.views.CheckBoxWrapper;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.DBHelper;
import com.tellano.utils.ResourcesUtil;

public class FastLoginStage extends Stage {

	/**
	 * Sent through sendLastTimeLoginKey after a successful login.
	 */
	protected static final String SEVENGA_LOGIN = "SEVENGA_LOGIN";

	/**
	 * Starts false, so the password field keeps the input type from its layout, and the checkbox
	 * starts unchecked.
	 */
	private boolean passwordHidden = false;

	/**
	 * Saved as the last stage key each time the view is created.
	 */
	private static final String STAGE_NAME = "FastLoginStage";

	private EditTextWrapper usernameText;
	private EditTextWrapper passwordText;
	private CheckBoxWrapper showPasswordCheckBox;
	private ImageView btnClose;
	private DBHelper dbHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "sevenga_fragment_fast_login"), null);

		btnClose = (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "fast_login_stage_close_btn"));
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				requestExit(true);
			}
		});
		view.findViewById(ResourcesUtil.getId(getActivity(), "fast_login_login_btn")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginClick();
			}
		});
		
		view.findViewById(ResourcesUtil.getId(getActivity(), "fast_login_to_register_btn")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((OriginalLoginActivity)(getActivity())).toRegister();
			}
		});
		
		usernameText = new EditTextWrapper(
				(EditText)view.findViewById(ResourcesUtil.getId(getActivity(), "fast_login_username_edittext")),
				(ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "fast_login_username_clear")),
				(ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "fast_login_username_alert")));
		passwordText = new EditTextWrapper(
				(EditText)view.findViewById(ResourcesUtil.getId(getActivity(), "fast_login_password_edittext")),
				(ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "fast_login_password_clear")),
				(ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "fast_login_password_alert")));

		if(passwordHidden){
			passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}

		
		showPasswordCheckBox = new CheckBoxWrapper(
				view.findViewById(ResourcesUtil.getId(getActivity(), "fast_login_show_password_layout")),
				(ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "fast_login_show_password_checkbox")),
				passwordHidden);
		showPasswordCheckBox.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The flag is flipped rather than copied from isChecked, so it follows the
						// number of change events delivered by the wrapper.
						passwordHidden = !passwordHidden;	
						if (passwordHidden){
							passwordText.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);}
						else
							passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);						
					}
				});

		// The fields are filled before the emptiness test below, so the guest request only happens
		// when the cache holds neither value.
		usernameText.setText(TellanoController.getInstance().getUserInfoCache().getUsername());
		passwordText.setText(TellanoController.getInstance().getUserInfoCache().getPassword());

		// No cached credentials: ask the server for a guest account
		if(TextUtils.isEmpty(usernameText.getText()) && TextUtils.isEmpty(passwordText.getText())){
			// The request is asynchronous. The fields stay empty until onFastLoginSuccess posts
			// its update, and saving to the cache there lets the next view prefill instead of
			// requesting again.
			requestGuest();
		}

		TellanoController.getInstance().saveLastStageKey(STAGE_NAME);

		// Assigned before any click can reach loginClick, which is the only place that uses
		// dbHelper.
		dbHelper = TellanoController.getInstance().getDBHelper();
		return view;
	}

	private void loginClick(){
		final String username = usernameText.getText().toString();		
		
		final String password = passwordText.getText().toString();

		// Only one field is alerted per click, with the username checked first.
		if (!validUsername(username))
			usernameText.alert();
		else if (!validPassword(password))
			passwordText.alert();
		else{
			new LoginRequest(username, password){

				@Override
				protected void onLoginSuccess(String username, String password,
						String userId, String displayName, String loginToken,
						String userType) {
					TellanoController.getInstance().notifyNormalLoginSuccess(
							username, password, userId, displayName, loginToken, userType);
					TellanoController.getInstance().sendLastTimeLoginKey(SEVENGA_LOGIN);
					
					// The guest-upgrade notification is sent with the new user id and token on an
					// ordinary login as well.
					TellanoController.getInstance().notifyGuestUpgradeSuccessInformation(userId, loginToken);
					TellanoController.getInstance().sendMarkToSP(false);
					
					// Only the database write is posted to the main thread, and requestExit below
					// runs without waiting for it.
					TellanoController.getInstance().post2MainThread(new Runnable() {
						@Override
						public void run() {
							long loginTime = System.currentTimeMillis();
							// The final argument 1 is the same user type value that
							// GuestUpgradeStage stores after an upgrade.
							dbHelper.insertOrUpdate(username, password, userId, 
									displayName, loginToken, userType, loginTime, 1); // 普通用户
						}
					});
					requestExit(false);
				}

				@Override
				protected void onLoginFailed(int code, String errorMessage) {
					showErrorMessage(errorMessage);
				}

			}.connect();
		}
	}



	private void requestGuest(){
		new FastLoginRequest(){

			@Override
			protected void onFastLoginSuccess(final String username, final String password,
					final String userId, final String displayName,
					final String loginToken, final String userType) {
				// setText and the cache saves are posted through post2MainThread instead of
				// running directly in the request callback.
				TellanoController.getInstance().post2MainThread(new Runnable() {
					@Override
					public void run() {
						usernameText.setText(username);
						passwordText.setText(password);
						TellanoController.getInstance().getUserInfoCache().saveUsername(username);
						TellanoController.getInstance().getUserInfoCache().savePassword(password);
						
					}
				});
			}

			@Override
			protected void onFastLoginFailed(int code, String errorMessage) {
				// Leaves the fields empty, so the user can type credentials or go to registration.
				showErrorMessage(errorMessage);
			}

		}.connect();
	}

	@Override
	protected void onBack() {
		// Runs the base back handling first, then exits with the same flag as the close button.
		super.onBack();
		requestExit(true);
	}

}
