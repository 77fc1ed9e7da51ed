/*
 * Form that turns the current guest account into a named account with a username, password and
 * email. The upgrade button proceeds only while rulesNotAccepted is false. It reads the guest's
 * token and user id from UserInfoCache, validates the username and then the password, and sends a
 * GuestUpgradeRequest. On success, the main thread shows a toast, dispatches a UserUpgradeEvent,
 * notifies the controller, replaces the guest database rows with a type 1 row and exits. The rules
 * text opens the popup stage; return and back both go to ChooseUpgradeStage. getLastStage reports
 * whatever setLastStage stored, which is null until a caller sets it.
 */
package com.tellano.ui.origin;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.manager.UserInfoCache;
import com.tellano.event.UserUpgradeEvent;
import com.tellano.network.GuestUpgradeRequest;
import com.tellano.ui.views.CheckBoxWrapper;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.DBHelper;
import com.tellano.utils.ResourcesUtil;
import com.tellano.utils.SevengaString;

public class GuestUpgradeStage extends Stage {
	
	private Stage lastStage;

	@Override
	public Stage getLastStage() {
		return lastStage;
	}

	public void setLastStage(Stage lastStage) {
		this.lastStage = lastStage;
	}
	private EditTextWrapper usernameText;
	 private EditTextWrapper emailText;
	private EditTextWrapper passwordText;
	private CheckBoxWrapper showRulesCheckBox;
	/**
	 * Starts false, so an upgrade is allowed at first. The rules listener sets it equal to
	 * isChecked, so a checked box blocks the upgrade with a toast and a shake.
	 */
	private boolean rulesNotAccepted = false;
	private CheckBoxWrapper showPasswordCheckBox;
	/**
	 * Starts true, so the password field is masked on creation and the show-password box starts
	 * with the same value.
	 */
	private boolean passwordHidden = true;
	protected static final String SEVENGA_LOGIN = "SEVENGA_LOGIN";
	private DBHelper dbHelper;
	
	private TextView rulesTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "sevenga_fragment_guest_upgrade"), null);
        // Assigned before the upgrade listener that uses it inside its success runnable.
        dbHelper = TellanoController.getInstance().getDBHelper();
		view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_upgrade_btn")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!rulesNotAccepted){
					final UserInfoCache userInfoCache = TellanoController.getInstance().getUserInfoCache();

					// The token and user id are read at click time from the cache, which holds the
					// guest session being upgraded.
					String token = userInfoCache.getLoginToken();
					String userid = userInfoCache.getUserId();
					final String userName = usernameText.getText().toString();
					final String password = passwordText.getText().toString();
					// The email is not validated and is passed as typed, possibly empty.
					final String emailtext = emailText.getText().toString();
					
					if (!validUsername(userName))
						usernameText.alert();
					else if (!validPassword(password))
						passwordText.alert();
					else new GuestUpgradeRequest(userName, password, emailtext, token, userid) {
						@Override
						protected void onGuestUpgradeSuccess(final String username,final String password ,
								final String userId, final String displayName,
								final String loginToken, final String userType) {
							// The login key is recorded in the callback itself, before the posted
							// runnable runs.
							TellanoController.getInstance().sendLastTimeLoginKey(SEVENGA_LOGIN);
							TellanoController.getInstance().post2MainThread(new Runnable() {
								@Override
								public void run() {
									TellanoController.getInstance().showToast(SevengaString.upgrade_success);
									
									// The event carries the session's active user as it is when
									// the runnable executes.
									TellanoController.getInstance().getEventManager().dispatchEvent(new UserUpgradeEvent(0, TellanoController.getInstance().getUserSession().getActiveUser()));
								
							
									TellanoController.getInstance().notifyGuestUpgradeSuccessInformation(userId, loginToken);
									TellanoController.getInstance().sendMarkToSP(false);
									final long loginTime = System.currentTimeMillis();
									
									// Guest-type rows are deleted before the upgraded account is
									// inserted with type 1, so the table no longer lists the guest
									// account.
									dbHelper.deleteType("rayjoy_guest"); // 游客
										dbHelper.insertOrUpdate(username, password, userId, 
												displayName, loginToken, userType, loginTime, 1); // 普通用户
									
									
									// Runs after the database write, and requestExit follows as
									// the last step inside the same runnable.
									TellanoController.getInstance().notifyGuestUpgradeSuccess(username, password, userId, 
											displayName, loginToken, userType);
									requestExit(false);
								}
							});
							
						}
						@Override
						protected void onGuestUpgradeFailed(int code, String errorMessage) {
							showErrorMessage(errorMessage);
						}
					}.connect();
				}
				else{
					// Reached only when rulesNotAccepted is true; no request is sent.
					TellanoController.getInstance().showToast(SevengaString.please_accept_agreement);
					shake();
				}
			}

		});
		this.showRulesCheckBox = new CheckBoxWrapper(
				view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_rules_layout")),
				(ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_rules_checkbox")),
				rulesNotAccepted);
		showRulesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked){
							rulesNotAccepted = true;}
						
						else{
							rulesNotAccepted = false;}
					}
				});
		view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_return_btn")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBack();
			}

		});
		rulesTextView = (TextView) view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_rules_tv"));
		rulesTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		rulesTextView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				((OriginalLoginActivity)(getActivity())).toPopupwindowStage();
			}});
		usernameText = new EditTextWrapper(
				(EditText)view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_username_edittext")),
				(ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_username_clear")),
				(ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_username_alert")));
		passwordText = new EditTextWrapper(
				(EditText)view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_password_edittext")),
				(ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_password_clear")),
				(ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_password_alert")));
		emailText = new EditTextWrapper(
				(EditText)view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_email_edittext")),
				(ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_email_clear")),
				(ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_email_alert")));
		if(passwordHidden){
			passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		
		showPasswordCheckBox = new CheckBoxWrapper(
				view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_show_password_layout")),
				(ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_show_password_checkbox")),
				passwordHidden);
		showPasswordCheckBox.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Flips its own flag as in FastLoginStage, starting from true, so the
						// first change unmasks the password.
						passwordHidden = !passwordHidden;	
						if (passwordHidden){
							passwordText.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);}
						else
							passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);						
					}
				});
		return view;
	}
	
	@Override
	protected void onBack() {
		// After the base handling, control returns to the choose-upgrade screen instead of
		// exiting.
		super.onBack();
		
		((OriginalLoginActivity)getActivity()).toChooseUpgradeStage();
	}

}
