/* Stand-in for the engine's plug-in framework (the plug-ins' host): the analytics plug-in interface. */
package com.peltetra.framework;

import java.util.Hashtable;

public interface InterfaceAnalytics {
	void startSession();

	void stopSession();

	void setSessionContinueMillis(int millis);

	void setCaptureUncaughtException(boolean isEnable);

	void setDebugMode(boolean debug);

	void logError(String errorId, String message);

	void logEvent(String eventId);

	void logEvent(String eventId, Hashtable<String, String> paramMap);

	void logTimedEventBegin(String eventId);

	void logTimedEventEnd(String eventId);

	String getSDKVersion();

	String getPluginVersion();

	String getPluginId();
}
