/*
 * Shows the account login screen and handles its result. onCreateView inflates a new layout each
 * time and uses the previous stage, set through setLastStage, to decide whether a return or a
 * close button is shown. onBack applies the same rule. loginClick checks the typed credentials and
 * sends a LoginRequest. On success it informs TellanoController, saves the account through the
 * DBHelper obtained in onCreateView, and exits. initThirdPlatformLayout adds one icon for each
 * enabled third-party platform, which leads to that platform's login flow.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.thirdplatform.ThirdPlatform;
import com.tellano.network.LoginRequest;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.DBHelper;
import com.tellano.utils.ResourcesUtil;

import java.util.List;

public class LoginStage extends Stage {

	/**
	 * Passed to saveLastStageKey on every view creation, so the controller records this screen as
	 * the last stage shown.
	 */
	private static final String LOGIN_STAGE_KEY = "LoginStage";

	/**
	 * Set by the caller before the view is created. onCreateView and onBack both branch on it, and
	 * null is handled as its own case.
	 */
	private Stage lastStage;

	/**
	 * Matched as a substring of the previous stage's toString(), alongside the other stage-name
	 * literals in onCreateView and onBack.
	 */
	private static final String TOURIST_LOGIN_STAGE_KEY = "TouristLoginStage";

	private EditTextWrapper usernameText;
	private EditTextWrapper passwordText;

	/**
	 * Passed to sendLastTimeLoginKey after a successful login.
	 */
	protected static final String SEVENGA_LOGIN = "SEVENGA_LOGIN";
	private ImageView btnReturn;
	private ImageView btnClose;
 
	private DBHelper dbHelper;	
	
	public void setLastStage(Stage lastStage) {
		this.lastStage = lastStage;
	}

	@Override
	public Stage getLastStage() {
		return this.lastStage;
	}

	/**
	 * {@link LoginStage} 视图每次都会新建，而不是删除后隐藏再return，类似有login, register, bind等
	 * */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// No parent is given to inflate. Each call rebinds every widget field, so the listeners
		// and wrappers refer to the newest view only.
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "sevenga_fragment_login"),null);

		btnReturn = (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "login_stage_return_btn"));
		btnClose = (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "login_stage_close_btn"));

		// With no previous stage, only the close button is shown, and it calls requestExit(true).
		if (getLastStage() == null) {
			btnReturn.setVisibility(View.GONE);
			btnClose.setVisibility(View.VISIBLE);

			btnClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					requestExit(true);
				}
			});

		} else if (getLastStage().toString().contains(TOURIST_LOGIN_STAGE_KEY) ||
				getLastStage().toString().contains("LoginTwoStage") ||
				getLastStage().toString().contains("RestorePasswordStage") ||
				getLastStage().toString().contains("BindEmailStage") ||
				getLastStage().toString().contains("BindTwoEmailStage") ||
				getLastStage().toString().contains("RegisterStage")) {
			// If the previous stage's text contains any of the six listed names, the return button
			// leads to the tourist login stage, not back to that stage. For example, arriving from
			// RegisterStage and pressing return opens tourist login.
			btnReturn.setVisibility(View.VISIBLE);
			btnClose.setVisibility(View.GONE);

			btnReturn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {			
					((OriginalLoginActivity) getActivity()).toTouristLoginStage();
				}
			});

		} else if(getLastStage().toString().contains("ChooseLoginStage")){
			// A previous stage from the login chooser gets a return button that reopens the
			// chooser.
			btnReturn.setVisibility(View.VISIBLE);
			btnClose.setVisibility(View.GONE);

			btnReturn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {			
					((OriginalLoginActivity) getActivity()).toChooseLogin();
				}
			});
		} else {
			// Any other previous stage falls back to the same close-only behaviour as the null
			// case.
			btnReturn.setVisibility(View.GONE);
			btnClose.setVisibility(View.VISIBLE);

			btnClose.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					requestExit(true);
				}
			});
		}

		view.findViewById(ResourcesUtil.getId(getActivity(), "login_login_btn")).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						loginClick();
					}
				});
		view.findViewById(ResourcesUtil.getId(getActivity(), "login_to_register_btn")).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						((OriginalLoginActivity) getActivity()).toRegister();
					}
				});
		view.findViewById(ResourcesUtil.getId(getActivity(), "login_to_bindemail_btn"))
			.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						((OriginalLoginActivity) getActivity()).toBindTwoEmail();
					}
				});
		view.findViewById(ResourcesUtil.getId(getActivity(), "login_to_restorepassword_btn"))
			.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((OriginalLoginActivity) getActivity()).toRestorePassword();
				}
			});

		// Each wrapper pairs an edit text with its clear and alert icons. loginClick and the
		// getStored methods read these fields, so they are only usable after onCreateView has run.
		usernameText = new EditTextWrapper((EditText)view.findViewById(ResourcesUtil.getId(getActivity(), "login_username_edittext")),
						(ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "login_username_clear")),
						(ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "login_username_alert")));
		passwordText = new EditTextWrapper((EditText)view.findViewById(ResourcesUtil.getId(getActivity(), "login_password_edittext")),
						(ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "login_password_clear")),
						(ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "login_password_alert")));

		// Sets the input type to masked password text.
		passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		// 第三方登录页面
		initThirdPlatformLayout(view);


		// The DBHelper fetched just below is the one the success callback writes to. Since the
		// login button exists only once this view is built, it is set before any login can finish.
		TellanoController.getInstance().saveLastStageKey(LOGIN_STAGE_KEY);
		// init DB
		dbHelper=TellanoController.getInstance().getDBHelper();		
		return view;
	}

	/**
	 * The username is checked first. If it fails, only the username field alerts and the password
	 * is not examined. No request is sent unless both validUsername and validPassword accept their
	 * input.
	 */
	private void loginClick() {
		final String username = usernameText.getText().toString();
		final String password = passwordText.getText().toString();

		if (!validUsername(username)) {
			usernameText.alert();
		} else if (!validPassword(password)) {
			passwordText.alert();
		} else {
			new LoginRequest(username, password) {
				@Override
				protected void onLoginSuccess(final String username, final String mPassword, final String userId, final String displayName,
						final String loginToken, final String userType) {				
					// On success the controller is told, in this order: the login details, the
					// last-login marker, the guest upgrade info, and sendMarkToSP(false). The
					// database write is then posted to the main thread.
					TellanoController.getInstance().notifyNormalLoginSuccess(username,mPassword,userId,displayName,loginToken,userType);					
					TellanoController.getInstance().sendLastTimeLoginKey(SEVENGA_LOGIN);
					TellanoController.getInstance().notifyGuestUpgradeSuccessInformation(userId, loginToken);
					TellanoController.getInstance().sendMarkToSP(false);
					TellanoController.getInstance().post2MainThread(new Runnable() {						
						@Override
						public void run() {
							long currentTime=System.currentTimeMillis();
							// currentTime is read when the posted runnable runs, not when the
							// response arrived. The final argument is the constant 1.
							dbHelper.insertOrUpdate(username, mPassword, userId, displayName, loginToken, userType, currentTime,1);										
						}
					});
					// Runs right after posting, without waiting for the database write to
					// complete.
					requestExit(false);					
				}
				
				
				@Override
				protected void onLoginFailed(int code, String errorMessage) {
					// Only the message is shown, and the error code is not used. The typed fields
					// are left as they are.
					showErrorMessage(errorMessage);
				}
			}.connect();
		}
	}

	/**
	 * 为已启用的第三方平台添加登录图标
	 */
	private void initThirdPlatformLayout(View view) {
		// Stays false when no "GoogleGame" platform is registered, which keeps both Google icons
		// out of the layout.
		boolean isSupportGoogle = false;
		
		ThirdPlatform thirdPlatform = TellanoController.getInstance()
				.getThirdPlatformManager()
				.getThirdPlatformByName("GoogleGame");
		if (thirdPlatform != null) {
			isSupportGoogle = thirdPlatform.isSupportGoogle();
		}
		
		List<String> platforms = TellanoController.getInstance()
				.getThirdPlatformManager().getEnabledThirdPlatformNames();

		final LinearLayout layout = (LinearLayout) view
				.findViewById(ResourcesUtil.getId(getActivity(), "login_tplogin_layout"));
		// With no enabled platforms, both the icon row and its divider are hidden.
		if (platforms.size() == 0) {
			layout.setVisibility(View.GONE);
			view.findViewById(ResourcesUtil.getId(getActivity(), "login_tplogin_divider")).setVisibility(View.GONE);
		} else {
			// Each enabled name gets a square icon sized by the "sevenga_layout_value_40"
			// dimension. Tapping it passes the name under the key "tpName" to
			// toSwichtRemindingStage.
			for (int i = 0; i < platforms.size(); i++) {
				final String tpName = platforms.get(i);
				thirdPlatform = TellanoController.getInstance()
						.getThirdPlatformManager()
						.getThirdPlatformByName(tpName);
				ImageView imageView = new ImageView(view.getContext());
				imageView.setImageResource(thirdPlatform.getIconResource());
				int size = (int) view.getContext()
						.getResources()
						.getDimension(ResourcesUtil.getDimenId(getActivity(), "sevenga_layout_value_40"));
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						size, size);				
				// The margin follows the index in the full list, not the number of icons actually
				// added. If "GoogleGame" is first and filtered out, the next icon is the first one
				// visible but still gets the left margin.
				if (i > 0) {
					param.leftMargin = (int) view.getContext().getResources()
							.getDimension(ResourcesUtil.getDimenId(getActivity(), "sevenga_layout_value_12"));
				}
				imageView.setLayoutParams(param);				
				
				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {									
						Bundle mBundle = new Bundle();
						mBundle.putString("tpName", tpName);
						((OriginalLoginActivity) getActivity()).toSwichtRemindingStage(mBundle);
					}
				});
				
				// Without Google support, icons named "GoogleGame" or "GooglePlus"
				// (case-insensitive) are built but never added.
				if (!isSupportGoogle) {
					if (!tpName.equalsIgnoreCase("GoogleGame") &&
						!tpName.equalsIgnoreCase("GooglePlus")) {
							layout.addView(imageView);
						}
				} else {
					layout.addView(imageView);
				}
			}
		}
	}

	@Override
	protected void onBack() {
		// Uses the same previous-stage rules as the buttons in onCreateView, so the back key and
		// the on-screen button lead to the same place.
		if (getLastStage() == null) {
			requestExit(true);
		} else if (getLastStage().toString().contains(TOURIST_LOGIN_STAGE_KEY) ||
				getLastStage().toString().contains("LoginTwoStage") || 
				getLastStage().toString().contains("RestorePasswordStage") ||
				getLastStage().toString().contains("BindEmailStage") ||
				getLastStage().toString().contains("BindTwoEmailStage") ||
				getLastStage().toString().contains("RegisterStage")) {
			((OriginalLoginActivity) getActivity()).toTouristLoginStage();
		}else if(getLastStage().toString().contains("ChooseLoginStage")){
			((OriginalLoginActivity) getActivity()).toChooseLogin();
		}else {
			requestExit(true);
		}
	}

	/**
	 * Returns whatever is currently typed, unvalidated.
	 */
	public String getStoredUsername() {
		return usernameText.getText().toString();
	}

	public String getStoredPassword() {
		return passwordText.getText().toString();
	}

	/**
	 * Returns to the chooser whatever lastStage holds.
	 */
	@Override
	protected void onChooseBack() {
		// 返回到选择登录界面
		((OriginalLoginActivity) getActivity()).toChooseLogin();
	}
}
