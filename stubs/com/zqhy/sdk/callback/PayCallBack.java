/* Stand-in for the Lehihi channel SDK. */
package com.zqhy.sdk.callback;

public interface PayCallBack {
    void onPaySuccess(String message);

    void onPayFailure(String message);

    void onPayCancel();

    void onNoNetWork();
}
