/*
 * Shows a form that binds an email to an account. It reads the username, password and email,
 * checks them in that order and sends a BindEmailRequest. On success it stores the email through
 * the controller and hands all three values to the hosting OriginalLoginActivity through
 * toBindEmailSuccess; on failure it shows the server's message. The stage keeps the stage that
 * opened it, so the return button goes back there. When its arguments hold both a username and a
 * password, it prefills them in onStart. A checkbox switches the password field between masked and
 * visible input.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.tellano.engine.controller.TellanoController;
import com.tellano.network.BindEmailRequest;
import com.tellano.ui.views.CheckBoxWrapper;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.ResourcesUtil;

public class BindEmailStage extends Stage {
  private EditTextWrapper    usernameText;
  private EditTextWrapper    passwordText;
  private EditTextWrapper    emailText;
  /**
   * Starts true, so the password field is masked when the view is built; the checkbox listener
   * flips it on every change.
   */
  private Boolean            passwordHidden = true;
  /**
   * Set through setLastStage by the code that opens this stage; onBack returns to it.
   */
  private Stage              lastStage;
  private CheckBoxWrapper    showPasswordCheckBox;
  protected static final String LastStage_KEY = "LastStage_KEY";
  protected static final String LASTSTAGE = "LASTSTAGE";
  public void setLastStage(Stage stage) {
    lastStage = stage;
  }

  @Override public Stage getLastStage() {
    return lastStage;
  }
  String TouristLoginStage = "TouristLoginStage";
  String LoginStage = "LoginStage";
  String LoginTwoStage = "LoginTwoStage";
  String lastStage_TAG;
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View mainView = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(),
                                                                      "sevenga_fragment_bind_email"),
                                            null);

    // Each wrapper joins an EditText with two ImageViews found by bindemail_ ids. The validation
    // code calls alert on the wrapper of the failing field.
    usernameText = new EditTextWrapper((EditText) mainView.findViewById(ResourcesUtil.getId(getActivity(), "bindemail_username_edittext")), (ImageView) mainView.findViewById(ResourcesUtil.getId(getActivity(), "bindemail_username_clear")), (ImageView) mainView.findViewById(ResourcesUtil.getId(getActivity(), "bindemail_username_alert")));

    passwordText = new EditTextWrapper((EditText) mainView.findViewById(ResourcesUtil.getId(getActivity(), "bindemail_password_edittext")), (ImageView) mainView.findViewById(ResourcesUtil.getId(getActivity(), "bindemail_password_clear")), (ImageView) mainView.findViewById(ResourcesUtil.getId(getActivity(), "bindemail_password_alert")));

    emailText = new EditTextWrapper((EditText) mainView.findViewById(ResourcesUtil.getId(getActivity(), "bindemail_email_edittext")), (ImageView) mainView.findViewById(ResourcesUtil.getId(getActivity(), "bindemail_email_clear")), (ImageView) mainView.findViewById(ResourcesUtil.getId(getActivity(), "bindemail_email_alert")));
    mainView.findViewById(ResourcesUtil.getId(getActivity(), "bindemail_sure_btn")).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        final String username = usernameText.getText().toString();
        final String password = passwordText.getText().toString();
        final String email = emailText.getText().toString();

        // The checks stop at the first bad field, so only that field's alert shows. An invalid
        // username is flagged even when the email is also invalid.
        if (!validUsername(username)) {
          usernameText.alert();
          return;
        }
        if (!validPassword(password)) {
          passwordText.alert();
          return;
        }
        if (!validEmail(email)) {
          emailText.alert();
          return;
        }
        // username, password and email are final locals, so the anonymous callbacks below can put
        // them into the result bundle.
        BindEmailRequest request = new BindEmailRequest(username, password, email) {

          @Override protected void onBindEmailSuccess(String email) {
            TellanoController.getInstance().saveEmail(email);
            // The username and password keys match the ones onStart reads, and email is the key
            // BindEmailSuccessStage reads.
            Bundle bundle = new Bundle();
            bundle.putString("username", username);
            bundle.putString("password", password);
            bundle.putString("email", email);
            ((OriginalLoginActivity) getActivity()).toBindEmailSuccess(bundle);
          }

          @Override protected void onBindEmailFailed(int code, String errorMessage) {
            // The server's message is shown as it came. Nothing clears the fields, so the entered
            // values stay for another try.
            showErrorMessage(errorMessage);
          }
        };
        request.connect();
      }
    });
    mainView.findViewById(ResourcesUtil.getId(getActivity(), "bindemail_return_btn")).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBack();
      }
    });
    // Applies the starting masked state before the checkbox is built with the same flag.
    if(passwordHidden){
      passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
    showPasswordCheckBox = new CheckBoxWrapper(
                       mainView.findViewById(ResourcesUtil.getId(getActivity(),"bindemail_show_password_layout")),
                       (ImageView) mainView.findViewById(ResourcesUtil.getId(getActivity(),"bindemail_show_password_checkbox")),passwordHidden);
    showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The flag is flipped on each change instead of being read from isChecked, and then the
        // input type is set to match it.
        passwordHidden = !passwordHidden;
        if(passwordHidden){
          passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }else{
          passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
      }
    });
    return mainView;
  }
  @Override public void onStart() {
    super.onStart();
    Bundle data = this.getArguments();
    String username = null;
    String password = null;
    if (data != null) {
      username = data.getString("username");
      password = data.getString("password");
    }
    // The fields are prefilled only when both values are present. A bundle holding only one of
    // them leaves both fields untouched.
    if (username != null && password != null) {
      usernameText.setText(username);
      passwordText.setText(password);
      usernameText.postInvalidate();
      passwordText.postInvalidate();
    }
  }
  /**
   * Goes back to whatever setLastStage stored, not to a fixed stage.
   */
  @Override protected void onBack() {
    ((OriginalLoginActivity) getActivity()).changeStage(getLastStage(), false);
  }
}
