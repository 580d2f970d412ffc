/* Stand-in for the Lehihi channel SDK. */
package com.zqhy.sdk.callback;

public interface LocalExitCallBack {
    void onLocalExit();
}
