/* Stand-in for the Lehihi channel SDK: sign-in, billing and exit, with no service behind them.
   It signs in the account named by the system property lehihi.account; its pay answers unpaid. */
package com.zqhy.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zqhy.sdk.callback.ExitCallBack;
import com.zqhy.sdk.callback.InitCallBack;
import com.zqhy.sdk.callback.LocalExitCallBack;
import com.zqhy.sdk.callback.LoginCallBack;
import com.zqhy.sdk.callback.PayCallBack;
import com.zqhy.sdk.callback.ReLoginCallBack;
import com.zqhy.sdk.model.PayParams;
import com.zqhy.sdk.ui.FloatWindowManager;

import java.util.UUID;

public class LehihiGameSDKApi {
    public static final String TAG = "LehihiGameSDK";
    public static final String ACCOUNT_PROPERTY = "lehihi.account";

    private static LehihiGameSDKApi instance;

    private boolean logger;
    private ReLoginCallBack reLoginCallBack;

    private LehihiGameSDKApi() {
    }

    public static LehihiGameSDKApi getInstance() {
        if (instance == null) {
            instance = new LehihiGameSDKApi();
        }
        return instance;
    }

    public void setLogger(boolean logger) {
        this.logger = logger;
    }

    public void setFloatWindowLogger(boolean logger) {
        FloatWindowManager.setLogger(logger);
    }

    public void init(Activity activity, int pid, String appkey, InitCallBack callBack) {
        log("init pid " + pid);
        if (!isOnline(activity)) {
            callBack.onNoNetWork();
        } else {
            callBack.onInitSuccess();
        }
    }

    public void registerReLoginCallBack(ReLoginCallBack callBack) {
        reLoginCallBack = callBack;
        log("relogin callback registered");
    }

    public void login(Activity activity, LoginCallBack callBack) {
        String account = System.getProperty(ACCOUNT_PROPERTY, "");
        if (!isOnline(activity)) {
            callBack.onNoNetWork();
        } else if (account.isEmpty()) {
            log("login cancelled: no account set (-D" + ACCOUNT_PROPERTY + "=NAME)");
            callBack.onLoginCancel();
        } else {
            String uid = String.valueOf(account.hashCode() & 0x7fffffff);
            log("login " + account + " uid " + uid);
            callBack.onLoginSuccess(uid, account, UUID.randomUUID().toString());
        }
    }

    public void pay(Activity activity, PayParams payParams, PayCallBack callBack) {
        log("pay " + payParams.product_name + " amount " + payParams.amount
                + " role " + payParams.role_id + " user " + payParams.username);
        if (!isOnline(activity)) {
            callBack.onNoNetWork();
        } else {
            callBack.onPayFailure("no billing service here");
        }
    }

    public void exit(Activity activity, int type, ExitCallBack exitCallBack, LocalExitCallBack localExitCallBack) {
        log("exit");
        if (localExitCallBack != null) {
            localExitCallBack.onLocalExit();
        } else {
            exitCallBack.onExit();
        }
    }

    private static boolean isOnline(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private void log(String message) {
        if (logger) {
            Log.i(TAG, message);
        }
    }
}
