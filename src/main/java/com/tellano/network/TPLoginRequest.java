/*
 * Login request to the user host's logintp endpoint for a named tp provider and its access token,
 * optionally binding the login to the cached account. The constructor fills in the parameters,
 * decides whether a progress dialog shows, and installs a result handler. On success the handler
 * stores the returned binding list in the controller and passes the user fields to onLoginSuccess.
 * On failure it maps the code to a message for onLoginFailed.
 */
package com.tellano.network;

import android.text.TextUtils;

import com.tellano.engine.controller.TellanoController;
import com.tellano.utils.SevengaString;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class TPLoginRequest extends SevengaRequest {

    public TPLoginRequest(String tpName, String accessToken,
                          Map<String, String> extraData, boolean bind) {
        super();

        setRequestAddress(NetworkUtil
                .getHostAddress("user")
                + "/api/usercenter/logintp");

        addParam("tp_name", tpName);

        // app_id and lang are already set by SevengaRequest's constructor. Putting them again
        // replaces them with values from the same controller calls.
        addParam("app_id", TellanoController.getInstance().getAppId());

        addParam("lang", TellanoController.getInstance().getAppLanguage());

        addParam("access_token", accessToken);

        // Extra data is sent as a single JSON string field.
        if (extraData != null) {
            addParam("extra_data", new JSONObject(extraData).toString());
        }

        if (bind) {
            String loginToken = TellanoController.getInstance().getUserInfoCache()
                    .getLoginToken();
            String userId = TellanoController.getInstance().getUserInfoCache()
                    .getUserId();

            // The tourist token and user id are used only when both the logged-in token and the
            // logged-in user id are empty. If only one of them is empty, the logged-in pair is
            // still sent.
            if (TextUtils.isEmpty(loginToken) && TextUtils.isEmpty(userId)) {
                loginToken = TellanoController.getInstance().getUserInfoCache()
                        .getTouristLoginToken();
                userId = TellanoController.getInstance().getUserInfoCache()
                        .getTouristUserId();
            }
            addParam("user_id", userId);
            addParam("login_token", loginToken);
        }

        addParam("channel_id", TellanoController.getInstance().getChannelId());

        addParam("udid", TellanoController.getInstance().getSystemInfo().udid);

        Boolean clickNoneLogin = TellanoController.getInstance()
                .getUserInfoCache().getClickNoneLogin();
        if (clickNoneLogin) {
            enableProgressDialog(false);
        }

        // This check runs after the previous one. For any user type other than the guest one, it
        // turns the dialog back on with the login loading text even when clickNoneLogin had
        // disabled it.
        String usertype = TellanoController.getInstance().getUserInfoCache()
                .getUsertype();
        if (!"rayjoy_guest".equals(usertype)) {
            enableProgressDialog(true);
            loadingString = SevengaString.network_loading_login;
        }

        setResponse(new Response() {
            @Override
            public void onResponse(Result result) {
                int code = result.getCode();

                JSONObject data = result.getData();
                if (code == NetworkCode.NO_ERROR) {
                    // optString returns an empty string for a missing key, so success is reported
                    // even without user_id or login_token.
                    String userId = data.optString("user_id");

                    String displayName = data.optString("display_name");

                    String loginToken = data.optString("login_token");
                    //登录成功获取服务器返回的绑定列表信息
                    JSONArray binding_arr = data.optJSONArray("binding_arr");
                    // Stored even when the reply has no binding_arr, in which case optJSONArray
                    // gives null.
                    TellanoController.getInstance().setBinding_arr(binding_arr);

                    JSONObject extraData = data.optJSONObject("extra_data");

                    String tpName = null;
                    String tpUserId = null;
                    if (extraData != null) {
                        // tp_name and tp_uid fall back to null rather than an empty string when
                        // they are missing or when extra_data is absent.
                        tpName = extraData.optString("tp_name", null);
                        tpUserId = extraData.optString("tp_uid", null);
                    }

                    TPLoginRequest.this.onLoginSuccess(userId, displayName,
                            loginToken, tpName, tpUserId);
                } else {
                    // The two tp-specific codes get their own messages; all other codes use
                    // NetworkUtil.getCommonErrorMessage.
                    switch (code) {
                        case NetworkCode.TP_NUMBER_ALREADY_BIND:
                            TPLoginRequest.this.onLoginFailed(code,
                                    SevengaString.bound_account_already);
                            break;
                        case NetworkCode.TP_TOKEN_INVALID:
                            TPLoginRequest.this.onLoginFailed(code,
                                    SevengaString.network_invalid_relogin);
                            break;

                        default:
                            TPLoginRequest.this.onLoginFailed(code,
                                    NetworkUtil.getCommonErrorMessage(code));
                            break;
                    }
                }
            }
        });
    }

    protected abstract void onLoginSuccess(String userId, String displayName,
                                           String loginToken, String tpName, String tpUserId);

    protected abstract void onLoginFailed(int errorCode, String errorMessage);

}
