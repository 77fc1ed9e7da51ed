/* Stand-in for the engine's plug-in framework (the plug-ins' host): the order id the framework's order server gave. */
package com.peltetra.framework;

public class GetOrderIdCallbackDataInfo {
	public String orderId;
}
