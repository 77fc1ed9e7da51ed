/*
 * Shows the login choice screen. It offers a fast login button, a button that moves to the
 * LoginTwo stage, one icon for each enabled third-party platform and a return button. Building the
 * view records this stage as the last stage key and takes the controller's database helper, which
 * the fast-login success callback uses later. A successful fast login passes the credentials to
 * the controller, caches them, saves the row to the database on the main thread and then exits. A
 * failed fast login shows a toast.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.thirdplatform.ThirdPlatform;
import com.tellano.network.FastLoginRequest;
import com.tellano.utils.DBHelper;
import com.tellano.utils.ResourcesUtil;

import java.util.List;

public class ChooseLoginStage extends Stage {
  private DBHelper dbHelper;
  /**
   * Saved through saveLastStageKey every time the view is created.
   */
  private static final String LAST_STAGE_KEY = "ChooseLoginStage";

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(),
                                                                 "sevenga_fragment_choose_login"),
                                           null);
    view.findViewById(ResourcesUtil.getId(getActivity(), "sevenga_fast_login")).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        fastLoginClick();
      }
    });
    // Hands control to the activity, which switches to the LoginTwo stage.
    view.findViewById(ResourcesUtil.getId(getActivity(), "sevenga_number_login")).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ((OriginalLoginActivity) getActivity()).toLoginTwoStage();
      }
    });
    view.findViewById(ResourcesUtil.getId(getActivity(), "register_return_btn")).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBack();
      }
    });
    initThirdPlatformLayout(view);
    // Recorded on each view creation, before any button can be pressed.
    TellanoController.getInstance().saveLastStageKey(LAST_STAGE_KEY);
    // Kept in a field because the fast-login success callback writes through it later.
    dbHelper = TellanoController.getInstance().getDBHelper();
    return view;
  }

  private void initThirdPlatformLayout(View view) {
    List<String> platforms = TellanoController.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames();
    LinearLayout layout = (LinearLayout) view.findViewById(ResourcesUtil.getId(getActivity(),
                                                                                   "chooselogin_tplogin_layout"));
    // With no enabled platforms, the icon row and its divider are both hidden.
    if (platforms.size() == 0) {
      layout.setVisibility(View.GONE);
      view.findViewById(ResourcesUtil.getId(getActivity(), "chooselogin_tplogin_divider")).setVisibility(View.GONE);
    } else {
      for (int i = 0; i < platforms.size(); i++) {
        String tpName = platforms.get(i);
        // Declared final so each icon's click listener keeps its own platform instance.
        final ThirdPlatform thirdPlatform =
            TellanoController.getInstance().getThirdPlatformManager().getThirdPlatformByName(tpName);
        ImageView platformIcon = new ImageView(view.getContext());
        platformIcon.setImageResource(thirdPlatform.getIconResource());
        // Every icon is square, with both sides taken from the same dimension resource.
        int iconSize = (int) view.getContext()
            .getResources()
            .getDimension(ResourcesUtil.getDimenId(getActivity(), "sevenga_layout_value_40"));
        LinearLayout.LayoutParams param =
            new LinearLayout.LayoutParams(iconSize, iconSize);
        // Only icons after the first get a left margin. With three platforms the gap appears
        // twice, before the second icon and before the third.
        if (i > 0) {
          param.leftMargin = (int) view.getContext()
              .getResources()
              .getDimension(ResourcesUtil.getDimenId(getActivity(), "sevenga_layout_value_12"));
        }
        platformIcon.setLayoutParams(param);
        platformIcon.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            thirdPlatform.requestLogin(null);
          }
        });
        layout.addView(platformIcon);
      }
    }
  }

  /**
   * Builds a FastLoginRequest with both callbacks and sends it at once; the button needs no input
   * from the user.
   */
  private void fastLoginClick() {
    FastLoginRequest request = new FastLoginRequest() {
      @Override
      protected void onFastLoginSuccess(final String username, final String password,
                                        final String userId, final String displayName,
                                        final String loginToken, final String userType) {
        // The controller is told first, and then the user info cache stores the login info,
        // username, password and the upgrade data keyed by userId and loginToken.
        TellanoController.getInstance().notifyNormalLoginSuccess(username, password, userId,
                                                                      displayName, loginToken,
                                                                      userType);
        TellanoController.getInstance().getUserInfoCache().saveLoginInfo(userId,
                                                                                   displayName,
                                                                                   loginToken);
        TellanoController.getInstance().getUserInfoCache().saveUsername(username);
        TellanoController.getInstance().getUserInfoCache().savePassword(password);
        TellanoController.getInstance().getUserInfoCache().saveTouristUpgade(userId,
                                                                                        loginToken);
        // The cache always gets a fixed guest user type. The userType from the response goes only
        // to the controller and the database.
        TellanoController.getInstance().getUserInfoCache().saveUsertype("rayjoy_guest");
        TellanoController.getInstance().sendMarkToSP(false);
        // The platform named GoogleGame is also asked to log in, but only when the manager returns
        // one.
        final ThirdPlatform googlePlatform =
            TellanoController.getInstance().getThirdPlatformManager().getThirdPlatformByName(
                "GoogleGame");
        if (null != googlePlatform) {
          googlePlatform.requestLogin(null);
        }

        // The database write is posted to the main thread, with the current time as the login
        // time.
        TellanoController.getInstance().post2MainThread(new Runnable() {
          @Override public void run() {
            final long loginTime = System.currentTimeMillis();
            dbHelper.insertOrUpdate(username, password, userId, displayName, loginToken,
                                    userType, loginTime, 1);
          }
        });
        // The stage exits with false, whereas the back path uses true.
        requestExit(false);
      }

      @Override protected void onFastLoginFailed(int code, String errorMessage) {
        // A failed fast login leaves this screen open and only shows the server's message as a
        // toast.
        TellanoController.getInstance().showToast(errorMessage);
      }
    };
    request.connect();
  }

  @Override protected void onBack() {
    // Runs the base back handling and then exits with true.
    super.onBack();
    requestExit(true);
  }
}
