package com.tellano.ui.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellano.engine.controller.Constants;
import com.tellano.engine.controller.TellanoController;
import com.tellano.event.PaymentEvent;
import com.tellano.manager.PaymentManager;
import com.tellano.utils.Debug;
import com.tellano.utils.ResourcesUtil;

/**
 * 支付页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class PaymentActivity extends Activity {
	
	private WebView webView;

	private String orderIdHolder;

	private String productIdHolder;

	// 记录用户是否尚未完成支付
	private boolean pendingPayment = false;

	public static PaymentManager.PaymentRequest requestHolder;

	private String getPaymentHostAddress() {
		// Debug builds point at the test. subdomain of Constants.HOST_ADDRESS and others at pay.;
		// there is no trailing slash, so callers append paths that start with /.
		return TellanoController.GAME_DEBUG ? "https://test." + Constants.HOST_ADDRESS : "https://pay." + Constants.HOST_ADDRESS;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置为无标题页面
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		pendingPayment = true;
		// Must come after requestWindowFeature, because initWebView calls setContentView and
		// window features cannot be requested once content is set.
		initWebView();
	}

	// 支付成功
	private void notifyPaymentSuccess() {
		// The flag lets the first outcome win: a later close, back press or load error on this
		// instance finishes again but sends no second event.
		if (pendingPayment) {
			pendingPayment = false;
			// Only the success path carries the order and product ids that initWebView reads from
			// the intent.
			TellanoController.getInstance().getEventManager().dispatchEvent(new PaymentEvent(0, orderIdHolder, productIdHolder));
		}
		// Cleared on each exit path, so the static field keeps no request once the page closes.
		requestHolder = null;
		this.finish();
	}

	// 支付失败
	private void notifyPaymentFailed() {
		if (pendingPayment) {
			pendingPayment = false;
			TellanoController.getInstance().getEventManager().dispatchEvent(new PaymentEvent(3, null, null));
		}
		requestHolder = null;
		this.finish();
	}

	// 支付取消
	private void notifyPaymentCancel() {
		if (pendingPayment) {
			pendingPayment = false;
			TellanoController.getInstance().getEventManager().dispatchEvent(new PaymentEvent(1, null, null));
		}
		requestHolder = null;
		this.finish();
	}

	private void initWebView() {
		setContentView(ResourcesUtil.getLayoutId(this, "sevenga_payment_view"));
		webView = (WebView) findViewById(ResourcesUtil.getId(this, "sevenga_payment_webview"));
		findViewById(ResourcesUtil.getId(this, "sevenga_payment_closebtn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyPaymentCancel();
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSupportZoom(false);

		adaptInitialScale();

		webView.setFocusable(true);
		webView.requestFocus();
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Addresses the sevengasdk handler does not claim load in this same WebView;
				// returning true in both cases keeps links from leaving it.
				if (!handleSevengaScheme(url)) {
					view.loadUrl(url);
				}
				return true;
			}

			// Matches by prefix, so anything after a sevengasdk address is ignored; returns false
			// for null or empty URLs and for any other address.
			private boolean handleSevengaScheme(String url) {
				if (!TextUtils.isEmpty(url)) {
					if (url.startsWith("sevengasdk://back_to_app")) {
						notifyPaymentCancel();
						return true;
					}
					if (url.startsWith("sevengasdk://pay_success")) {
						notifyPaymentSuccess();
						return true;
					}
					if (url.startsWith("sevengasdk://pay_fail")) {
						notifyPaymentFailed();
						return true;
					}
				}
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Debug.w("onReceivedError");
				Debug.w("errorCode = " + errorCode);
				Debug.w("description = " + description);
				Debug.w("failingUrl = " + failingUrl);
				super.onReceivedError(view, errorCode, description, failingUrl);
				// A load error closes the page through the failure path.
				notifyPaymentFailed();
			}

		});

		orderIdHolder = getIntent().getStringExtra("order_id");
		productIdHolder = getIntent().getStringExtra("product_id");
		webView.setVisibility(View.VISIBLE);
		// The order id becomes the sid query parameter of the payment selection page.
		String url = getPaymentHostAddress() + "/mobile/pay/select?sid=" + orderIdHolder;
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		this.notifyPaymentCancel();
	}

	/**
	 * 修正页面显示
	 */
	private void adaptInitialScale() {
		// Picks the initial scale in percent by density: 320 dpi and up gives 150, 240 to 319
		// gives 100, and lower gives 75; a 480 dpi phone starts at 150%.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int hardwareDPI = metrics.densityDpi;
		if (hardwareDPI >= DisplayMetrics.DENSITY_XHIGH) {
			webView.setInitialScale(150);
		} else if (hardwareDPI >= DisplayMetrics.DENSITY_HIGH) {
			webView.setInitialScale(100);
		} else {
			webView.setInitialScale(75);
		}
	}

}
