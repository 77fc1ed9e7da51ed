package com.tellano.ui.authorize;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.tellano.engine.TellanoPlatform;
import com.tellano.engine.controller.TellanoController;
import com.tellano.event.exevent.AuthorizeEvent;
import com.tellano.utils.Debug;
import com.tellano.utils.ResourcesUtil;

public class AuthorizeActivity extends Activity {

  /**
   * Platform name read from the intent extra and copied into every AuthorizeEvent this activity
   * dispatches.
   */
  private String platformName;
  private WebView      webView;
  private Dialog       progressDialog;

  @SuppressLint("SetJavaScriptEnabled")
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    platformName = getIntent().getStringExtra("PlatformName");
    String url = getIntent().getStringExtra("AuthorizeURL");
    LinearLayout mainView = new LinearLayout(this);
    mainView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                     ViewGroup.LayoutParams.MATCH_PARENT));

    webView = new WebView(this);
    webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                 LinearLayout.LayoutParams.MATCH_PARENT));
    webView.getSettings().setJavaScriptEnabled(true);
    WebViewClient webviewClient = new WebViewClient() {
      @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // the success redirect carries the access token, so it is not logged in full
        Debug.i("shouldOverrideUrlLoading : "
                + (url.startsWith("fbconnect://success") ? "fbconnect://success" : url));
        if (url.startsWith("fbconnect://success")) {
          try {
            String token = url.substring(url.lastIndexOf("access_token=") + 13, url.lastIndexOf("&"));
            exit(0, token);
          } catch (Exception e) {
            exit(1, null);
          }
          // Returning true keeps the WebView from trying to load the custom-scheme URL itself.
          return true;
        }
        // Any other URL is loaded into this same WebView, so the whole flow stays inside the
        // activity.
        view.loadUrl(url);
        return true;
      }

      @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        showProgress();
      }

      @Override public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        closeProgress();
      }

      @Override public void onReceivedError(WebView view, int errorCode, String description,
                                            String failingUrl) {
        Debug.i("onReceivedError : " + errorCode + " , " + description);
        super.onReceivedError(view, errorCode, description, failingUrl);
        // A load error ends the flow with result code 1 and no token.
        exit(1, null);
      }
    };
    webView.setVisibility(View.VISIBLE);
    webView.setWebViewClient(webviewClient);
    mainView.addView(webView);
    setContentView(mainView);
    webView.loadUrl(url);
  }

  /**
   * Result codes used in this class are 0 with a token on success, 1 on failure and 2 when the
   * user backs out. The method is synchronized on the activity instance.
   */
  private synchronized void exit(int resultCode, String accessToken) {
    TellanoController.getInstance().getEventManager().dispatchEvent(new AuthorizeEvent(resultCode,
                                                                                          platformName,
                                                                                          accessToken,
                                                                                          null));
    closeProgress();
    AuthorizeActivity.this.finish();
  }

  private void showProgress() {
    // Any earlier dialog is dismissed first, so a new page start replaces the dialog instead of
    // stacking a second one.
    closeProgress();

    progressDialog = new Dialog(this,
                                ResourcesUtil.getStyleId(this, "sevenga_transparent_dialog"));
    progressDialog.setContentView(new ProgressBar(this));
    progressDialog.setCancelable(true);
    // Cancelling the dialog stops the current load and steps the WebView back one page, leaving
    // the activity open.
    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        webView.stopLoading();
        webView.goBack();
      }
    });
    progressDialog.show();
  }

  private void closeProgress() {
    if (null != progressDialog) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  @Override public void onBackPressed() {
    // Back walks the WebView history first. The flow ends with result code 2 only when no earlier
    // page is left.
    if (webView.canGoBack()) {
      webView.goBack();
    } else {
      exit(2, null);
    }
  }

  /**
   * The platform is notified before the superclass call, in the same order as onStop.
   */
  @Override protected void onStart() {
    TellanoPlatform.getInstance().onActivityStart();
    super.onStart();
  }

  @Override protected void onStop() {
    TellanoPlatform.getInstance().onActivityStop();
    super.onStop();
  }
}
