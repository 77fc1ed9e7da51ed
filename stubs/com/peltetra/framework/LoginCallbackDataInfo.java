/* Stand-in for the engine's plug-in framework (the plug-ins' host): what the framework's login server answered. */
package com.peltetra.framework;

public class LoginCallbackDataInfo {
	public String pid;
	public String pid_prefix;
	public String user_type;
	public String access_token;

	@Override
	public String toString() {
		return "pid=" + pid + ", pid_prefix=" + pid_prefix + ", user_type=" + user_type
				+ ", access_token=" + access_token;
	}
}
