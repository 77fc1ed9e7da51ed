/*
 * Forwards login, logout and user-switch requests to the user manager of the TellanoPlatform
 * singleton, passing null as the second argument each time. It also declares native methods for
 * initialization and for login and recharge success or failure notifications.
 */
package com.tellano.engine.thirdplatform;

import android.app.Activity;

import com.tellano.engine.TellanoPlatform;

public class CppSupport {
    
    private native void nativeInit();
    
    private native void nativeNotifyLoginSuccess();
    
    private native void nativeNotifyLoginFailed();
    
    private native void nativeNotifyRechargeSuccess();
    
    private native void nativeNotifyRechargeFailed();
    
    public void requestLogin(final Activity activity) {
        TellanoPlatform.getInstance().getUserManager().requestFast(activity, null);
    }
    
    public void requestLogout() {
        TellanoPlatform.getInstance().getUserManager().requestLogout(null);
    }
    
    public void requestSwitchUser(final Activity activity) {
        // The trailing false is passed unchanged to requestSwitchUser.
        TellanoPlatform.getInstance().getUserManager().requestSwitchUser(activity, null, false);
    }
    
}
