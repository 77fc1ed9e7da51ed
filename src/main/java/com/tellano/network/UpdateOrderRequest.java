/*
 * Reports the final status of a payment order to the pay host and maps the reply to a success or
 * failure callback. The order id and status are added first, then any caller extras, then the ids
 * of the current user, app, channel and device. The response handler only checks the result code.
 */
package com.tellano.network;

import com.tellano.engine.controller.TellanoController;
import com.tellano.entity.User;
import com.tellano.utils.SevengaString;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public abstract class UpdateOrderRequest extends SevengaRequest {
	
	/**
	 * These values are sent as a decimal string in the status parameter; for example, SUCCESS
	 * becomes "3".
	 */
	public static final int CANCEL	= 2;
	public static final int FAILED	= 1;
	public static final int SUCCESS	= 3;
	
	
	public UpdateOrderRequest(String orderId, int status) {
		this(orderId, status, null);
	}
	
	public UpdateOrderRequest(String orderId, int status, Map<String, String> extraParams) {
		setRequestAddress(NetworkUtil.getHostAddress("pay") + "/api/pay/update_order");
		addParam("sevenga_order_id", orderId);
		addParam("status", status + "");
		
		// A null map adds no extras. Each entry otherwise becomes one request parameter, added
		// before the identity fields below.
		if(extraParams != null){
			 Iterator<Entry<String, String>> iterator = extraParams.entrySet().iterator();
			 while (iterator.hasNext()) {
			   Entry<String, String> entry = iterator.next();
			   addParam(entry.getKey(), entry.getValue());
			 }
		}
		
		showProgressDialog = false;
		
		User activeUser = TellanoController.getInstance().getUserSession().getActiveUser();
		// With no active user, the id is sent as "-1" rather than the parameter being left out.
		addParam("user_id", activeUser == null ? "-1" : activeUser.getUserId());
		addParam("app_id", TellanoController.getInstance().getAppId());
		addParam("channel_id", TellanoController.getInstance().getChannelId());
		addParam("udid", TellanoController.getInstance().getSystemInfo().udid);
		
		loadingString = SevengaString.network_loading_pay;
		
		setResponse(new Response() {
			
			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				if(code == NetworkCode.NO_ERROR){
					onUpdateOrderSuccess();
				}else{
					onUpdateOrderFailed(code, NetworkUtil.getCommonErrorMessage(code));
				}
			}
		});
	}
	
	protected abstract void onUpdateOrderSuccess();
	
	protected abstract void onUpdateOrderFailed(int code, String message);

}
