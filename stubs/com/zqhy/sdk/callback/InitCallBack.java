/* Stand-in for the Lehihi channel SDK. */
package com.zqhy.sdk.callback;

public interface InitCallBack {
    void onInitSuccess();

    void onInitFailure(String message);

    void onNoNetWork();
}
