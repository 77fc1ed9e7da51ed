/*
 * Shows the confirmation screen after an email is bound, putting the email passed in the arguments
 * into the message text. Both the confirm button and the back action leave the stage through
 * requestExit.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellano.utils.ResourcesUtil;

public class BindEmailSuccessStage extends Stage {
  private TextView messageText;
  BindEmailStage bindemailstage = new BindEmailStage();
  private String email;
  String TouristLoginStage = "TouristLoginStage";
  String LoginStage = "LoginStage";
  String LoginTwoStage = "LoginTwoStage";
  protected static final String LastStage_KEY = "LastStage_KEY";
  Bundle bundle = new Bundle();
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                                                            Bundle savedInstanceState) {
    // The layout and view ids are looked up by resource name through ResourcesUtil, so a renamed
    // resource fails at runtime rather than at compile time.
    View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(),
                                                                     "sevenga_fragment_bind_email_success"),
                                           null);
    view.findViewById(ResourcesUtil.getId(getActivity(), "bindemailsuccess_sure_btn")).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Routing the button through onBack makes the confirm button and the back action exit the
        // same way.
        onBack();
      }
    });
    // The reference is kept because onStart, which runs after onCreateView, fills this view.
    messageText = (TextView) view.findViewById(ResourcesUtil.getId(getActivity(), "bindemailsuccess_message"));
    return view;
  }

  @Override public void onStart() {
    super.onStart();
    Bundle data = this.getArguments();
    // Without arguments the text keeps its layout default; arguments lacking "email" set the text
    // to null.
    if (data != null) {
      email = data.getString("email");
      messageText.setText(email);
    }
  }

  @Override
  protected void onBack() {
    requestExit(true);
  }
}
