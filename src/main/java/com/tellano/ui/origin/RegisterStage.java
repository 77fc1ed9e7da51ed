/*
 * Collects a new account's username, password, confirmation and optional email, checks them in
 * order and sends a RegisterRequest. On success it tells the controller, records the login key and
 * moves to the register success stage with the entered details; on failure it shows the server's
 * error. A rules checkbox gates submission, another checkbox toggles masking on both password
 * fields, and the rules text opens the policy stage. Back returns to the stage it was opened from
 * or, with none, requests an exit.
 */
package com.tellano.ui.origin;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellano.engine.controller.TellanoController;
import com.tellano.network.RegisterRequest;
import com.tellano.ui.views.CheckBoxWrapper;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.ResourcesUtil;
import com.tellano.utils.SevengaString;
import com.tellano.utils.VerifyUtil;

public class RegisterStage extends Stage {

	/**
	 * Stage to return to on back, set by the activity before switching here; getLastStage below
	 * returns this field.
	 */
	private Stage lastStage;
	private EditTextWrapper usernameText;
	private EditTextWrapper passwordText;
	private EditTextWrapper confirmPasswordText;
	private EditTextWrapper emailText;
	private CheckBoxWrapper showPasswordCheckBox;
	private CheckBoxWrapper showRulesCheckBox;
	private TextView rulesTextView;
	/**
	 * Starts true so both password fields begin masked; flipped on each change of the
	 * show-password checkbox rather than copied from its state.
	 */
	private Boolean passwordHidden = true;
	private int count;
	CountDownTimer timer;

	@Override
	public Stage getLastStage() {
		return lastStage;
	}

	public void setLastStage(Stage lastStage) {
		this.lastStage = lastStage;
	}
	
	/**
	 * Key passed to sendLastTimeLoginKey after a successful registration.
	 */
	protected static final String SEVENGA_LOGIN = "SEVENGA_LOGIN";
	protected boolean rulesNotAccepted = false;
	protected Boolean isChecked_key = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(),
				"sevenga_fragment_register"), null);
		
		view.findViewById(
				ResourcesUtil.getId(getActivity(), "register_register_btn"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// rulesNotAccepted follows the rules checkbox. The form is only checked and sent
						// while it is false; otherwise a toast is shown and the page shakes.
						if (!rulesNotAccepted) {
						final String username = usernameText.getText()
								.toString();
						final String password = passwordText.getText()
								.toString();
						String confirmPassword = confirmPasswordText.getText()
								.toString();
						String email = emailText.getText().toString();

						// Checks stop at the first bad field, so only one alert icon is raised per
						// tap; the confirmation is compared last and reports through an error
						// message instead.
						if (!validUsername(username)) {
							usernameText.alert();
						} else if (!validPassword(password)) {
							passwordText.alert();
						} else {
							if (VerifyUtil.notEmpty(email)) {
								if (!validEmail(email)) {
									emailText.alert();
									return;
								}
							} else {
								// An empty email is sent as null, and the same null ends up in the
								// success bundle.
								email = null;
							}
							if (!password.equals(confirmPassword)) {
								showErrorMessage(SevengaString.password_confirm_incorrect);
							} else {
								// A final copy is needed because email is reassigned above and the
								// anonymous request class may only capture effectively final
								// locals.
								final String emailHolder = email;
								new RegisterRequest(username, password, email) {

									@Override
									protected void onRegisterSuccess(
											final String username,
											final String password,
											final String userId,
											String displayName) {

										TellanoController.getInstance().showProgressDialog(
												SevengaString.network_loading_login);
										// The username is passed as both the first and third
										// argument; the userId and displayName from the server are
										// not passed on here.
										TellanoController.getInstance()
												.notifyRegisterSuccess(
														username, password,
														username);
										// The bundle becomes the success stage's arguments through
										// changeStage, keyed username, password and email.
										Bundle bundle = new Bundle();
										bundle.putString(
												"username",
												username);
										bundle.putString(
												"password",
												password);
										bundle.putString(
												"email",
												emailHolder);
										TellanoController
											.getInstance().sendLastTimeLoginKey(SEVENGA_LOGIN);
										((OriginalLoginActivity) getActivity())
											.toRegisterSuccess(bundle);
									}
									

									@Override
									protected void onRegisterFailed(int code,
											String error) {
										showErrorMessage(error);
									}

								}.connect();

							}
						}
					}else{
						
							TellanoController.getInstance().showToast(SevengaString.please_accept_agreement);
							shake();
						}
					}
				});

		view.findViewById(
				ResourcesUtil.getId(getActivity(), "register_return_btn"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						onBack();
					}
				});

		usernameText = new EditTextWrapper((EditText) view.findViewById(ResourcesUtil
				.getId(getActivity(), "register_username_edittext")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(),
						"register_username_clear")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(),
						"register_username_alert")));

		passwordText = new EditTextWrapper((EditText) view.findViewById(ResourcesUtil
				.getId(getActivity(), "register_password_edittext")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(),
						"register_password_clear")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(),
						"register_password_alert")));

		confirmPasswordText = new EditTextWrapper(
				(EditText) view.findViewById(ResourcesUtil.getId(getActivity(),
						"register_confirm_password_edittext")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(),
						"register_confirm_password_clear")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(),
						"register_confirm_password_alert")));

		emailText = new EditTextWrapper((EditText) view.findViewById(ResourcesUtil
				.getId(getActivity(), "register_email_edittext")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(),
						"register_email_clear")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(),
						"register_email_alert")));
		
		
		// Applies the initial masked state before the checkbox wrapper is built with the same
		// flag.
		if (passwordHidden) {
			passwordText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			confirmPasswordText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			
		}
		showPasswordCheckBox = new CheckBoxWrapper(view.findViewById(ResourcesUtil
				.getId(getActivity(), "register_show_password_layout")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(),
						"register_show_password_checkbox")), passwordHidden);

	

		showPasswordCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Example: starting masked, the first change unmasks both fields and the
						// second masks them again, whatever isChecked says.
						passwordHidden = !passwordHidden;
						if (passwordHidden) {
							passwordText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
							confirmPasswordText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);

						} else {
							passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							confirmPasswordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							
						}
					}
				});
		
		rulesTextView = (TextView) view.findViewById(ResourcesUtil
				.getId(getActivity(), "guest_register_rules_tv"));
		// setFlags replaces all paint flags with the underline flag alone.
		rulesTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		rulesTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((OriginalLoginActivity) getActivity()).toPopupwindowStage();
			}
		});
		// Given rulesNotAccepted, which is false on a fresh view.
		showRulesCheckBox = new CheckBoxWrapper(view.findViewById(ResourcesUtil
				.getId(getActivity(), "guest_register_rules_layout")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(),
						"guest_register_rules_checkbox")), rulesNotAccepted);

		showRulesCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking the box sets rulesNotAccepted to true, which the register
						// button treats as blocking; unchecking clears it.
						if (isChecked) {
							rulesNotAccepted = true;
						}else {
							rulesNotAccepted = false;
						}
					}
				});
		return view;
	}

	@Override
	protected void onBack() {
		((OriginalLoginActivity) getActivity()).changeStage(getLastStage(),
				false);
		// When there is no last stage, changeStage above returned without doing anything, so the
		// exit request is the only effect.
		if (getLastStage() == null) {
			requestExit(true);
		}
	}
}
