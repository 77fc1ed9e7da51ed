package com.tellano.engine.manager;

/**
 * Persistent store of the last login: credentials, tokens, user type and login-screen state.
 */
public interface UserInfoCache extends Manager {

	public void saveUsername(String username);

	public void savePassword(String password);

	public void saveLoginInfo(String userId, String displayName, String loginToken);

	/**
	 * Keeps the guest account's id and token, for binding it later.
	 */
	public void saveTouristUpgade(String userId, String loginToken);

	public void updateSaved(boolean isSaved);

	public boolean checkSaved();

	public String getUsername();

	public String getPassword();

	public String getDisplayName();

	public String getUserId();

	public String getLoginToken();

	public String getTouristUserId();

	public String getTouristLoginToken();

	/**
	 * Records the login method last used.
	 */
	public void saveLastTimeLogin(String username);

	public String getLastTimeLogin();

	public void saveUsertype(String usertype);

	public String getUsertype();

	public void saveLastStage(String stage);

	public String getLastStage();

	public void saveEmail(String email);

	public String getEmail();

	public void saveMark(Boolean mark);

	public Boolean getMark();

	public void saveIsSuportGoogle(Boolean isSupport);

	public Boolean getIsSuportGoogle();

	public void saveClickNoneLogin(Boolean isNoneLogin);

	public Boolean getClickNoneLogin();
}
