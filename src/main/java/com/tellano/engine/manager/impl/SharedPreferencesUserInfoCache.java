/*
 * Keeps the player's login details and a few login-flow flags in one private SharedPreferences
 * file, so they survive app restarts. init must run before any other method, because every getter
 * and setter reads the sp field directly. After release clears that field, calls fail until init
 * runs again. Each save method opens its own Editor and calls commit, which writes to storage
 * before it returns. String getters return an empty string for a key that was never written, and
 * each Boolean getter has its own fixed default.
 */
package com.tellano.engine.manager.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.tellano.engine.TellanoRunConfig;
import com.tellano.engine.manager.UserInfoCache;

public final class SharedPreferencesUserInfoCache implements UserInfoCache {

    private static final String SP_KEY = "SEVENGA_USERINFO";
    private static final String SEVENGA_EMAIL = "SEVENGA_EMAIL";
    private static final String IS_SAVED_KEY = "SEVENGA_SAVED";
    private static final String USERNAME_KEY = "SEVENGA_USERNAME_";
    private static final String PASSWORD_KEY = "SEVENGA_PASSWORD_";
    private static final String DISPLAYNAME_KEY = "SEVENGA_DISPLAY_NAME";
    private static final String USERID_KEY = "SEVENGA_USER_ID";
    private static final String LOGIN_TOKEN_KEY = "SEVENGA_LOGIN_TOKEN";

    private static final String TOURIST_USERID_KEY = "SEVENGA_TOURIST_USERID_KEY";
    private static final String TOURIST_LOGIN_TOKEN_KEY = "SEVENGA_TOURIST_LOGIN_TOKEN_KEY";

    private static final String LAST_TIME_LOGIN_KEY = "LAST_TIME_LOGIN_KEY";
    private static final String USERTYPE_KEY = "SEVENGA_USERTYPE";
    private static final String LASTSTAGE = "LAST_STAGE";

    private static final String FIRST_LOGIN= "FIRST_LOGIN";

    private static final String ISSUPORT_GOOGLE= "ISSUPORT_GOOGLE";

    private static final String CLICKNONELOGIN = "CLICKNONELOGIN";

    /**
     * MODE_PRIVATE limits the preferences file to this app's own user ID.
     */
    private static final int CONTEXT_MODE = Context.MODE_PRIVATE;

    /**
     * Null until init and again after release; every other method dereferences it without a check.
     */
    private SharedPreferences sp;

    /************************************************** Lifecycle *************************************************/

    @Override
    public void init(TellanoRunConfig config) {
        sp = config.getContext().getSharedPreferences(SP_KEY, CONTEXT_MODE);
    }

    @Override
    public void release() {
        sp = null;
    }
    /************************************************** Cache DAO *************************************************/

    @Override
    public void saveUsername(String username) {
        Editor editor = sp.edit();

        editor.putString(USERNAME_KEY, username);

        // commit writes synchronously on the calling thread, so a getter called right after this
        // returns the new value.
        editor.commit();
    }

    @Override
    public void savePassword(String password) {
        Editor editor = sp.edit();

        editor.putString(PASSWORD_KEY, password);

        editor.commit();
    }

    @Override
    public void saveLoginInfo(String userId, String displayName, String loginToken) {
        // The three values go through one Editor and one commit, so they are written together
        // rather than as three separate writes.
        Editor editor = sp.edit();

        editor.putString(USERID_KEY, userId);

        editor.putString(DISPLAYNAME_KEY, displayName);

        editor.putString(LOGIN_TOKEN_KEY, loginToken);

        editor.commit();
    }

    @Override
    public void saveTouristUpgade(String userId, String loginToken) {

        Editor editor = sp.edit();

        /**游客账号升级时，保存游客的userId和loginToken*/
        editor.putString(TOURIST_USERID_KEY, userId);

        editor.putString(TOURIST_LOGIN_TOKEN_KEY, loginToken);

        editor.commit();

    }

    @Override
    public void updateSaved(boolean isSaved) {
        // The default of true means a missing key already counts as saved. On a fresh file,
        // updateSaved(true) returns without writing, while updateSaved(false) stores false.
        if (isSaved == sp.getBoolean(IS_SAVED_KEY, true)) {
            return;
        }

        Editor editor = sp.edit();

        editor.putBoolean(IS_SAVED_KEY, isSaved);

        editor.commit();
    }

    @Override
    public boolean checkSaved() {
        // Must use the same default as updateSaved, or the skip check there would disagree with
        // what this reports.
        return sp.getBoolean(IS_SAVED_KEY,true);
    }

    @Override
    public String getUsername() {
        return sp.getString(USERNAME_KEY, "");
    }

    @Override
    public String getPassword() {
        return sp.getString(PASSWORD_KEY, "");
    }

    @Override
    public String getDisplayName() {
        return sp.getString(DISPLAYNAME_KEY, "");
    }

    @Override
    public String getUserId() {
        return sp.getString(USERID_KEY, "");
    }

    @Override
    public String getLoginToken() {
        return sp.getString(LOGIN_TOKEN_KEY, "");
    }

    @Override
    public String getTouristUserId() {
        return sp.getString(TOURIST_USERID_KEY, "");
    }

    @Override
    public String getTouristLoginToken() {
        return sp.getString(TOURIST_LOGIN_TOKEN_KEY, "");
    }

    @Override
    public void saveLastTimeLogin(String username) {
        Editor editor = sp.edit();

        // Despite the parameter name, any string is stored as given; getLastTimeLogin returns it
        // unchanged.
        editor.putString(LAST_TIME_LOGIN_KEY, username);

        editor.commit();
    }

    @Override
    public String getLastTimeLogin() {
        return sp.getString(LAST_TIME_LOGIN_KEY, "");
    }

    @Override
    public void saveUsertype(String usertype) {
        Editor editor = sp.edit();

        editor.putString(USERTYPE_KEY, usertype);

        editor.commit();
    }

    @Override
    public String getUsertype() {
        return sp.getString(USERTYPE_KEY, "");
    }

    @Override
    public void saveLastStage(String stage) {
        Editor editor = sp.edit();

        editor.putString(LASTSTAGE, stage);

        editor.commit();
    }

    @Override
    public String getLastStage() {
        return sp.getString(LASTSTAGE, "");
    }


    @Override
    public void saveEmail(String email) {
        Editor editor = sp.edit();

        editor.putString(SEVENGA_EMAIL, email);

        editor.commit();
    }

    @Override
    public String getEmail() {
        return sp.getString(SEVENGA_EMAIL, "");
    }

    /**
     * The Boolean is unboxed by putBoolean, so passing null throws NullPointerException before
     * anything is written.
     */
    @Override
    public void saveMark(Boolean mark) {
        Editor editor = sp.edit();

        editor.putBoolean(FIRST_LOGIN, mark);

        editor.commit();
    }

    @Override
    public Boolean getMark() {
        // Absent key reads as false, so the mark is off until saveMark(true) has run.
        return sp.getBoolean(FIRST_LOGIN, false);
    }

    @Override
    public void saveIsSuportGoogle(Boolean isSupport) {
        Editor editor = sp.edit();

        editor.putBoolean(ISSUPORT_GOOGLE, isSupport);

        editor.commit();
    }

    @Override
    public Boolean getIsSuportGoogle() {
        // Unlike the other flags, this one defaults to true when it was never saved.
        return sp.getBoolean(ISSUPORT_GOOGLE, true);
    }

    @Override
    public void saveClickNoneLogin(Boolean isNoneLogin) {
        Editor editor = sp.edit();

        editor.putBoolean(CLICKNONELOGIN, isNoneLogin);

        editor.commit();
    }

    @Override
    public Boolean getClickNoneLogin() {
        // Defaults to false; UserManagerImpl.doFastLogin sets it to true.
        return sp.getBoolean(CLICKNONELOGIN, false);
    }
}
