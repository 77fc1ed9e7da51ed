/* Stand-in for the engine's plug-in framework (the plug-ins' host): the payment plug-ins' reporter and order/notify exchanges. */
package com.peltetra.framework;

import android.content.Context;
import android.util.Log;

import com.peltetra.Util.SdkHttpListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.AbstractMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class IAPWrapper {
	private static final String[] ORDER_KEYS = { "amount", "role_id", "server_id", "uid", "product_id",
			"product_name", "coin_num", "product_type", "product_count", "ext" };

	/** What onPayResult received, oldest first (key: code, value: message); the host prints it, tests read it. */
	public static final List<Map.Entry<Integer, String>> results = new CopyOnWriteArrayList<Map.Entry<Integer, String>>();

	public static void onPayResult(InterfaceIAP adapter, int code, String msg) {
		Log.d("IAPWrapper", "onPayResult " + code + " " + msg);
		results.add(new AbstractMap.SimpleImmutableEntry<Integer, String>(code, msg));
	}

	public static Hashtable<String, String> formatPayRequestData(String amount, String roleId, String serverId,
			String uid, String productId, String productName, String coinNum, String productType,
			String productCount, String ext) {
		return Wrapper.table(ORDER_KEYS, amount, roleId, serverId, uid, productId, productName, coinNum,
				productType, productCount, ext);
	}

	/** POSTs the order params to their "r_order_url". */
	public static void getPayOrderId(Context ctx, Hashtable<String, String> orderParam, SdkHttpListener listener) {
		Wrapper.post(orderParam, "r_order_url", listener);
	}

	/** POSTs postInfo to its "server_url"; flag is not used by this stand-in. */
	public static void sendPaymentToServer(Context ctx, Hashtable<String, String> postInfo, boolean flag,
			SdkHttpListener listener) {
		Wrapper.post(postInfo, "server_url", listener);
	}

	/**
	 * The order id when the order server's status is "ok" (also passed to callback.onSuccessed(0, id));
	 * otherwise throws with the server's message.
	 */
	public static GetOrderIdCallbackDataInfo handlerGetOrderIdDataFromServer(String content, ILoginCallback callback)
			throws JSONException {
		JSONObject json = new JSONObject(content);
		if (!"ok".equals(json.optString("status"))) {
			throw new JSONException("order refused: " + json.optString("msg"));
		}
		GetOrderIdCallbackDataInfo info = new GetOrderIdCallbackDataInfo();
		info.orderId = json.getJSONObject("data").getString("order_id");
		callback.onSuccessed(0, info.orderId);
		return info;
	}
}
