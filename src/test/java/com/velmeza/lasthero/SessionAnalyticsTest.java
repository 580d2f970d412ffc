/*
 * Follows one Umeng session through the activity's lifecycle by reading timestamps in
 * umeng_general_config once Umeng's queue has caught up.
 */
package com.velmeza.lasthero;

import static com.velmeza.lasthero.LastheroTest.umeng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** onResume, onPause, onKill: a class of its own, for Umeng records only in the first test of a JVM (LastheroTest.umeng). */
@RunWith(RobolectricTestRunner.class)
public class SessionAnalyticsTest {
    @Test
    public void sessionStartsEndsAndIsKilled() throws Exception {
        ActivityController<Lasthero> controller = Robolectric.buildActivity(Lasthero.class).setup();
        assertTrue(umeng("umeng_general_config").getLong("session_start_time", 0) > 0);
        assertSession(true);
        controller.pause();
        assertSession(false);
        controller.resume();
        assertSession(true);
        // onKill is called directly and should end the session just as pause does.
        controller.get().onKill();
        assertSession(false);
    }

    /**
     * Running means a_start_time is set and a_end_time is not, and stopped means the reverse; each
     * is tested as greater than 0, and 0 means absent.
     */
    private static void assertSession(boolean running) throws Exception {
        SharedPreferences config = umeng("umeng_general_config");
        assertEquals(running, config.getLong("a_start_time", 0) > 0);
        assertEquals(!running, config.getLong("a_end_time", 0) > 0);
    }
}
