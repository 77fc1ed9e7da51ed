/*
 * Hosts the login flow as a series of Stage fragments swapped inside one container view. onCreate
 * builds every stage once, then picks the first one from the IK_REQUEST_STAGE extra or, when that
 * is absent, from the cached user type and the none-login flag. Every navigation method funnels
 * into changeStage, which adds the first stage directly and animates each later swap: rotate the
 * container out, replace the fragment, rotate it back in. currentStage and lastStage are shared
 * state, and onBackPressed hands back presses to the visible stage.
 */
package com.tellano.ui.origin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;

import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.manager.UserInfoCache;
import com.tellano.ui.LoginActivity;
import com.tellano.ui.anim.RotateAnimation;
import com.tellano.utils.Debug;
import com.tellano.utils.ResourcesUtil;

//默认ui 加 分拣登录
public class OriginalLoginActivity extends LoginActivity {

	private static final String TAG = "OriginalLoginActivity";

	/**
	 * Root of the fragment container; it is the target of the rotate and shake animations and the
	 * view whose clickable children are disabled during a switch.
	 */
	protected View containerView;
	/**
	 * Stage shown now; null until the first changeStage call, and on later switches it changes
	 * only when the outgoing animation ends.
	 */
	protected Stage currentStage;
	/**
	 * The stage that was current when the last animated switch began; the first, unanimated add
	 * does not set it.
	 */
	protected Stage lastStage;

	// 注册
	protected RegisterStage registerStage;

	// 找回密码
	protected RestorePasswordStage restorePasswordStage;

	// 切换账号呢
	protected LoginStage loginStage;
	protected ChooseLoginStage chooselogin;

	// 游客升级
	protected GuestUpgradeStage guestUpgradeStage;
	protected BindEmailStage bindEmailStage;

	protected RegisterSuccessStage registerSuccessStage;
	protected RestorePasswordSuccessStage restorePasswordSuccessStage;
	protected BindEmailSuccessStage bindEmailSuccessStage;
	protected TouristLoginSuccessStage touristloginsuccessstage;

	protected ChooseUpgradeStage chooseupgradestage;
	protected TouristLoginStage touristloginstage;
	protected PopupwindowStage popupwindowstage;
	protected BindTwoEmailStage bindtwoemailstage;
	protected LoginTwoStage logintwostage;
	protected SwichtRemindingStage swichtremindingstage;
	protected UpgradeRemindingStage upgraderemindingstage;
	protected FastLoginStage fastLogin;
	/**
	 * Intent extra key whose string value chooses the first stage; the constants below it are the
	 * values onCreate compares it with.
	 */
	protected final static String IK_REQUEST_STAGE = "IK_REQUEST_STAGE";
	protected final static String GUEST_UPGRADE_STAGE = "GUEST_UPGRADE_STAGE";
	protected final static String SELECT_LOGIN_TYPE_STAGE = "SELECT_LOGIN_TYPE_STAGE";
	protected final static String LOGIN_STAGE = "LOGIN_STAGE";
	private static final String SEVENGA_REGISTER_STAGE = "SEVENGA_REGISTER_STAGE";
	private static final String SWITCH_ACTIVITY = "SWITCH_ACTIVITY";
	/**
	 * Boolean extra read only for SWITCH_ACTIVITY: true opens the login stage, false or absent
	 * opens the tourist login stage.
	 */
	private static final String LOGIN_SWITCH_IS_LOGIN_STAGE = "LOGIN_SWITCH_IS_LOGIN_STAGE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Defaults to 0 when the extra is missing, which matches neither orientation constant, so
		// setRequestedOrientation is not called.
		int screenOrientation = getIntent().getIntExtra("screen_orientation", 0);
		if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(ResourcesUtil.getLayoutId(this,
				"sevenga_fragment_layout"));

		containerView = findViewById(ResourcesUtil.getId(this,
				"sevenga_fragment_container"));
		// All stages are created up front and kept in fields, so returning to a stage reuses the
		// same fragment instance and whatever last stage it was given.
		guestUpgradeStage = new GuestUpgradeStage();
		loginStage = new LoginStage();
		chooselogin = new ChooseLoginStage();
		registerStage = new RegisterStage();
		restorePasswordStage = new RestorePasswordStage();
		bindEmailStage = new BindEmailStage();

		registerSuccessStage = new RegisterSuccessStage();
		restorePasswordSuccessStage = new RestorePasswordSuccessStage();
		bindEmailSuccessStage = new BindEmailSuccessStage();
		touristloginsuccessstage = new TouristLoginSuccessStage();

		chooseupgradestage = new ChooseUpgradeStage();
		touristloginstage = new TouristLoginStage();
		popupwindowstage = new PopupwindowStage();
		logintwostage = new LoginTwoStage();
		bindtwoemailstage = new BindTwoEmailStage();
		swichtremindingstage = new SwichtRemindingStage();
		upgraderemindingstage = new UpgradeRemindingStage();

		fastLogin = new FastLoginStage();

		Intent pageIntent = getIntent();
		String requestStage = pageIntent.getStringExtra(IK_REQUEST_STAGE);
		// With no requested stage, a cached user type wins; otherwise the fast login stage opens
		// unless the none-login flag is set, in which case the activity closes without showing
		// anything.
		if (requestStage == null || TextUtils.isEmpty(requestStage)) {
			// 已记住用户类型时进入游客登录界面
			UserInfoCache userInfoCache = TellanoController.getInstance().getUserInfoCache();
			Boolean clickNoneLogin=TellanoController.getInstance().getUserInfoCache().getClickNoneLogin();
			String userType = userInfoCache.getUsertype();
			if (!TextUtils.isEmpty(userType)) {
				toTouristLoginStage();
			} else if(!clickNoneLogin){
				// 弹出分拣登录框
				tofastLogin();
			}else{
				finish();
			}

		} else {
			if (requestStage.equals(GUEST_UPGRADE_STAGE)) {
				toChooseUpgradeStage();
			} else if (requestStage.equals(LOGIN_STAGE)) {
				toLoginTwoStage();
			} else if (requestStage.equals(SWITCH_ACTIVITY)) {
				boolean isLoginStage = pageIntent.getBooleanExtra(
						LOGIN_SWITCH_IS_LOGIN_STAGE, false);
				if (isLoginStage) {
					toLogin();
				} else {
					toTouristLoginStage();
				}
			} else if (requestStage.equals(SEVENGA_REGISTER_STAGE)) {
				toRegister();
			} else {
				// Any other value only logs, so no stage is added and the container stays empty.
				Debug.w(TAG, "unexpected stage : " + requestStage);
			}
		}
	}
	/**
	 * Waits 500 ms before loading and playing the shake animation on the whole container, so it
	 * runs on whichever stage is showing at that moment.
	 */
	public void shake() {

		containerView.postDelayed(new Runnable() {

			@Override
			public void run() {
				Animation shake = AnimationUtils.loadAnimation(OriginalLoginActivity.this, ResourcesUtil.getAnimId(OriginalLoginActivity.this, "sevenga_shake"));
				containerView.startAnimation(shake);
			}
		}, 500);

	}
	protected void toBindEmailSuccess(Bundle bundle) {
		changeStage(bindEmailSuccessStage, true, bundle);
	}

	/**
	 * Navigation methods that call setLastStage first let the target's onBack return to the stage
	 * shown now; the others, such as the success stages, get no such link from here.
	 */
	protected void toBindEmail(Bundle bundle) {
		bindEmailStage.setLastStage(currentStage);
		changeStage(bindEmailStage, true, bundle);
	}

	protected void toGuestUpgradeStage(Bundle bundle) {
		guestUpgradeStage.setLastStage(currentStage);
		changeStage(guestUpgradeStage, true, bundle);
	}
	protected void toLoginTwoStage() {
		logintwostage.setLastStage(currentStage);
		changeStage(logintwostage, true);
	}
	protected void toTouristLoginSuccess() {
		changeStage(touristloginsuccessstage, true);

	}

	protected void toChooseUpgradeStage() {
		changeStage(chooseupgradestage, true);

	}
	protected void toPopupwindowStage() {
		changeStage(popupwindowstage, true);

	}
	protected void toTouristLoginStage() {

		touristloginstage.setLastStage(currentStage);		
		changeStage(touristloginstage, true);
	}

	protected void toRestorePasswordSuccess(Bundle bundle) {
		changeStage(restorePasswordSuccessStage, true, bundle);
	}

	protected void toRegisterSuccess(Bundle bundle) {
		changeStage(registerSuccessStage, true, bundle);
	}

	protected void toSwichtRemindingStage(Bundle bundle) {
		changeStage(swichtremindingstage, true,bundle);
	}

	protected void toUpgradeRemindingStage(Bundle bundle) {
		upgraderemindingstage.setLastStage(currentStage);
		changeStage(upgraderemindingstage, true,bundle);
	}
	protected void toBindTwoEmail() {
		bindtwoemailstage.setLastStage(currentStage);
		changeStage(bindtwoemailstage, true);
	}
	protected void toBindEmail() {
		bindEmailStage.setLastStage(currentStage);
		changeStage(bindEmailStage, true);
		
	}

	protected void toRestorePassword() {
		restorePasswordStage.setLastStage(currentStage);
		changeStage(restorePasswordStage, true);

	}

	protected void toLogin() {
		loginStage.setLastStage(currentStage);
		changeStage(loginStage, true);

	}

	protected void toChooseLogin() {
		changeStage(chooselogin, true);
	}
	protected void tofastLogin() {
		changeStage(fastLogin, true);
	}

	protected void toRegister() {
		registerStage.setLastStage(currentStage);
		changeStage(registerStage, true);
		
		
	}
	protected void toGuestUpgradeStage() {
		guestUpgradeStage.setLastStage(currentStage);
		changeStage(guestUpgradeStage, true);
	}
	
	/**
	 * Shorthand for a switch with no arguments; the target's arguments are then set to null when
	 * the swap happens.
	 */
	protected void changeStage(Stage targetStage, boolean left) {
		changeStage(targetStage, left, null);
	}
	/**
	 * Walks the tree depth-first and sets clickable only on leaf views; the ViewGroups themselves
	 * are left as they are. Used to block taps on the outgoing stage while it rotates away.
	 */
	protected void enableViewGroup(ViewGroup view, boolean enabled) {
		for (int i = view.getChildCount() - 1; i >= 0; i--) {
			View childView = view.getChildAt(i);
			if (childView instanceof ViewGroup) {
				enableViewGroup((ViewGroup) childView, enabled);
			} else {
				childView.setClickable(enabled);
			}
		}
	}

	protected void changeStage(final Stage targetStage, final boolean left,
			final Bundle bundle) {
		// A null target or the stage already current makes the call a no-op; RegisterStage.onBack
		// relies on this when it has no last stage.
		if (targetStage != null && targetStage != currentStage) {
			if (currentStage != null) {
				lastStage = currentStage;
				
				// Input is blocked and the keyboard hidden before the animation so no tap or typed
				// text reaches the stage that is leaving.
				enableViewGroup((ViewGroup) containerView, false);
				//当切换的时候隐藏已经弹出的键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(containerView.getWindowToken(), 0);
				// Posted so the size is read after the container has been laid out; for a 720x1280
				// container the pivot is (360, 640).
				containerView.post(new Runnable() {

					@Override
					public void run() {

						float centerX = containerView.getWidth() / 2f;
						float centerY = containerView.getHeight() / 2f;

						// 旋转出场，方向取决于 left
						RotateAnimation rotateAnimation = new RotateAnimation(
								centerX, centerY, left ? 1 : 3);
						// Fill-after holds the container at the end of the out-animation until the
						// in-animation starts; the out and in modes passed to RotateAnimation are
						// 1 and 0 when left is true, 3 and 2 otherwise.
						rotateAnimation.setFillEnabled(true);
						rotateAnimation.setFillAfter(true);
						rotateAnimation
								.setInterpolator(new AccelerateInterpolator());
						rotateAnimation
								.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(
											Animation animation) {

									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {

									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										// The swap happens only once the out-animation ends:
										// arguments are set, the fragment replaced and
										// currentStage moved, so until then currentStage still
										// names the leaving stage.
										targetStage.setArguments(bundle);
										fragmentManager
												.beginTransaction()
												.replace(
														ResourcesUtil
																.getId(OriginalLoginActivity.this,
																		"sevenga_fragment_container"),
														targetStage).commit();
										currentStage = targetStage;
										float centerX = containerView.getWidth() / 2f;
										float centerY = containerView
												.getHeight() / 2f;
										// If the container has no size yet, measure(0, 0) asks for
										// its natural size with unspecified bounds and the pivot
										// uses the measured values instead.
										if (centerX == 0 || centerY == 0) {
											containerView.measure(0, 0);
											centerX = containerView
													.getMeasuredWidth() / 2f;
											centerY = containerView
													.getMeasuredHeight() / 2f;
										}
										// 旋转入场
										RotateAnimation ra = new RotateAnimation(
												centerX,
												centerY,
												left ? 0 : 2);
										ra.setInterpolator(new DecelerateInterpolator());
										ra.setFillEnabled(true);
										ra.setFillAfter(true);
										ra.setAnimationListener(new Animation.AnimationListener() {

											@Override
											public void onAnimationStart(
													Animation animation) {

											}

											@Override
											public void onAnimationRepeat(
													Animation animation) {

											}

											@Override
											public void onAnimationEnd(
													Animation animation) {

											}
										});
										containerView.startAnimation(ra);
									}
								});
						containerView.startAnimation(rotateAnimation);
					}
				});

			} else {
				// First stage: added without animation, and lastStage is left untouched.
				currentStage = targetStage;
				fragmentManager
						.beginTransaction()
						.add(ResourcesUtil.getId(this,
								"sevenga_fragment_container"), targetStage)
						.commit();
				targetStage.setUserVisibleHint(true);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back is delegated to the visible stage and super is not called, so the system never
		// finishes the activity here; a stage must do so itself.
		if (currentStage != null) {
			currentStage.onBack();
		}
	}
}
