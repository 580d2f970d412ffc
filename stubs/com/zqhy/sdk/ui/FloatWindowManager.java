/* Stand-in for the Lehihi channel SDK's float window: it keeps and logs whether the float button exists and shows. */
package com.zqhy.sdk.ui;

import android.content.Context;
import android.util.Log;

public class FloatWindowManager {
    public static final String TAG = "FloatWindow";

    private static FloatWindowManager instance;
    private static boolean logger;

    private boolean created;
    private boolean shown;

    public static FloatWindowManager getInstance(Context context) {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    public static void setLogger(boolean on) {
        logger = on;
    }

    public void createFloat() {
        if (!created) {
            created = true;
            log("float created");
        }
    }

    public void showFloat() {
        if (created && !shown) {
            shown = true;
            log("float shown");
        }
    }

    public void hideFloat() {
        if (shown) {
            shown = false;
            log("float hidden");
        }
    }

    public void destroyFloat() {
        if (created) {
            created = false;
            shown = false;
            log("float destroyed");
        }
    }

    private static void log(String message) {
        if (logger) {
            Log.i(TAG, message);
        }
    }
}
