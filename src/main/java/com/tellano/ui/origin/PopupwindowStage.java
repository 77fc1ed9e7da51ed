/*
 * Shows the policy page in a WebView, choosing the page's lang parameter from the app language,
 * and returns to the previous stage on close or back.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellano.engine.controller.TellanoController;
import com.tellano.utils.ResourcesUtil;

public class PopupwindowStage extends Stage {

	
	private String localeLanguage;
	private String loadUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View view = View.inflate(getActivity(),
				ResourcesUtil.getLayoutId(getActivity(), "sevenga_fragment_popupwindow"),
				null);
		final WebView webView = (WebView) view.findViewById(ResourcesUtil
				.getId(getActivity(), "popupwindow_webView"));

		view.findViewById(ResourcesUtil.getId(getActivity(), "popwindow_close_btn")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBack();
			}
		});

			
		// Only ru, de and cn are matched; any other language, null included, falls back to the cn
		// page.
		localeLanguage = TellanoController.getInstance().getAppLanguage();
		if ("ru".equals(localeLanguage)) {
			loadUrl = "http://203.0.113.10/gamesdk-server/user/policy?lang=ru";
		}else if ("de".equals(localeLanguage)) {
			loadUrl = "http://203.0.113.10/gamesdk-server/user/policy?lang=de";
		}else if ("cn".equals(localeLanguage)) {
			loadUrl = "http://203.0.113.10/gamesdk-server/user/policy?lang=cn";
		}else{
			loadUrl = "http://203.0.113.10/gamesdk-server/user/policy?lang=cn";
		}
		webView.loadUrl(loadUrl);
		webView.setWebViewClient(new HelloWebViewClient());
		
		return view;
	}

	/**
	 * Switches back with left set to false, the reverse direction of forward navigation; with no
	 * last stage changeStage does nothing.
	 */
	@Override
	protected void onBack() {
		((OriginalLoginActivity) getActivity()).changeStage(getLastStage(),
				false);
	}

	/**
	 * Returning true after loading the URL in the same view keeps every followed link inside this
	 * WebView instead of handing it to another app.
	 */
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
