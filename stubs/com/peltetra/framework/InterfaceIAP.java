/* Stand-in for the engine's plug-in framework (the plug-ins' host): the payment plug-in interface. */
package com.peltetra.framework;

import java.util.Hashtable;

public interface InterfaceIAP {
	String getOrderId();

	String getPluginId();

	String getPluginVersion();

	String getSDKVersion();

	void payForProduct(Hashtable<String, String> info);

	void setDebugMode(boolean debug);
}
