/* Stand-in for the Lehihi channel SDK. */
package com.zqhy.sdk.callback;

public interface LoginCallBack {
    void onLoginSuccess(String uid, String username, String token);

    void onLoginFailure(String message);

    void onLoginCancel();

    void onNoNetWork();
}
