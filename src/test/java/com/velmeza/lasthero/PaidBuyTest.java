/*
 * Shadows LehihiGameSDKApi.pay with a Robolectric class that always reports success, then checks
 * that a signed-in buy hands 1 to the Lua function.
 */
package com.velmeza.lasthero;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zqhy.sdk.callback.PayCallBack;
import com.zqhy.sdk.model.PayParams;
import com.zqhy.sdk.platform.LehihiGameSDKApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** buy with a paying SDK, which only a test may put in the stand-in's place. Its own sandbox: surefire forks a JVM for it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaidBuyTest.PayingSdk.class)
public class PaidBuyTest {

    /**
     * Only pay is shadowed, so init and login still run as declared, checking connectivity and the
     * account property.
     */
    @Implements(LehihiGameSDKApi.class)
    public static class PayingSdk {
        @Implementation
        public void pay(Activity activity, PayParams payParams, PayCallBack callBack) {
            // Success is reported before pay returns, so buy's answer is already logged when the
            // test asserts.
            callBack.onPaySuccess("paid " + payParams.amount);
        }
    }

    @Test
    public void buyPaidAnswersOne() {
        System.setProperty("lehihi.account", "ann");
        Lasthero activity = Robolectric.buildActivity(Lasthero.class).setup().get();
        // Signed in beforehand, so buy goes straight to pay instead of signing in and answering 0.
        activity.login(null);
        Lasthero.buy(2, 20, 42);
        System.clearProperty("lehihi.account");
        assertEquals(asList("lua function 20 <- 1", "lua function 20 released"), LastheroTest.log(LastheroTest.LUA));
        // The latest toast is still the launch toast, so a paid buy shows none.
        assertEquals("初始化成功", ShadowToast.getTextOfLatestToast());
    }
}
