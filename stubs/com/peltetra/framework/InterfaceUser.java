/* Stand-in for the engine's plug-in framework (the plug-ins' host): the user plug-in interface. */
package com.peltetra.framework;

public interface InterfaceUser {
	String getPluginId();

	String getPluginVersion();

	String getSDKVersion();

	String getUserID();

	boolean isLogined();

	String getUserIDWithPrefix();

	String getUserIDPrefix();

	String getLoginUserType();

	boolean isSupportFunction(String functionName);

	void login();

	void logout();

	void accountSwitch();

	void setDebugMode(boolean debug);

	void setGameUserInfo(GameUserInfo gameUserInfo);
}
