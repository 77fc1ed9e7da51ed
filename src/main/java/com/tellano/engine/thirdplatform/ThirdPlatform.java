/*
 * Defines the contract for each third-party platform: its name, icon and parameter lookup, plus
 * login, logout, bind, share and invite requests.
 */
package com.tellano.engine.thirdplatform;

import com.tellano.manager.InviteManager;
import com.tellano.manager.ShareManager;
import com.tellano.utils.NotProguard;

public interface ThirdPlatform extends NotProguard {

    public String getName();

    public boolean isSupportGoogle();

    public String getParam(String key);

    public int getIconResource();

    public void requestLogin(LoginCallback callback);

    public void requestLogout();

    public void requestBind();

    public void requestShare(ShareManager.ShareRequest req);

    public void requestInvite(InviteManager.InviteRequest req);

    /**
     * Gets the outcome of requestLogin, which a platform reports through one of these two methods.
     */
    public static interface LoginCallback {

        public void onLoginSuccess();

        public void onLoginFailed();

    }

}
