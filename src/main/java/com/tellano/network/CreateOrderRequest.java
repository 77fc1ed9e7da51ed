/*
 * Creates an order on the pay host's create_order endpoint. It posts the product fields, the pay
 * type, the user's id and login token, and the channel id, with the pay loading text set. On
 * success the order_id and the whole answer go to the success callback; any other code goes to the
 * failure callback with the common message.
 */
package com.tellano.network;

import com.tellano.engine.controller.TellanoController;
import com.tellano.entity.User;
import com.tellano.manager.PaymentManager;
import com.tellano.utils.SevengaString;

import org.json.JSONObject;

/**
 * Creates an order for the product on the server; the server answers the order id.
 */
public abstract class CreateOrderRequest extends SevengaRequest {

	public CreateOrderRequest(String payType, PaymentManager.PaymentRequest request) {
		super();

		setRequestAddress(NetworkUtil.getHostAddress("pay") + "/api/pay/create_order");

		addParam("product_id", request.getProductId());
		addParam("product_name", request.getProductName());
		addParam("price", request.getPrice());
		addParam("extra", request.getExtra());
		addParam("pay_type", payType);

		// Uses the active session user when there is one. Otherwise it falls back to the user id
		// and login token kept in the user info cache.
		String userId;
		String loginToken;
		User activeUser = TellanoController.getInstance().getUserSession().getActiveUser();
		if (activeUser != null) {
			userId = activeUser.getUserId();
			loginToken = activeUser.getToken();
		} else {
			userId = TellanoController.getInstance().getUserInfoCache().getUserId();
			loginToken = TellanoController.getInstance().getUserInfoCache().getLoginToken();
		}
		addParam("user_id", userId);
		addParam("login_token", loginToken);
		addParam("channel_id", TellanoController.getInstance().getChannelId());

		// Sets the inherited loadingString to the pay text for this request.
		loadingString = SevengaString.network_loading_pay;

		setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				JSONObject data = result.getData();
				if (code == NetworkCode.NO_ERROR) {
					// optString gives "" when the answer has no order_id, so the success callback
					// can receive an empty id.
					onCreateOrderSuccess(data.optString("order_id"), data);
				} else {
					onCreateOrderFailed(code, NetworkUtil.getCommonErrorMessage(code));
				}
			}
		});
	}

	/**
	 * @param orderId
	 *            : the server's order id
	 * @param extra
	 *            : the whole answer (order_id, product_id, price, ...)
	 */
	protected abstract void onCreateOrderSuccess(String orderId, JSONObject extra);

	protected abstract void onCreateOrderFailed(int errorCode, String msg);

}
