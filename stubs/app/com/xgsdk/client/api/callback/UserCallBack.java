/* Stand-in for the XG channel SDK: hears the SDK's initialisation and the player's sign-in and sign-out. */
package com.xgsdk.client.api.callback;

public interface UserCallBack {
    void onInitFail(int code, String msg, String channelCode);

    void onInitSuccess(int code, String msg, String channelCode);

    void onLoginCancel(int code, String msg);

    void onLoginFail(int code, String msg, String userId);

    void onLoginSuccess(int code, String authInfo);

    void onLogoutFinish(int code, String msg);
}
