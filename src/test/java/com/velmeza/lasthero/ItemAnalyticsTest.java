/*
 * Launches Lasthero under Robolectric, calls useNum once, and checks through LastheroTest.recorded
 * that Umeng saved exactly one game event.
 */
package com.velmeza.lasthero;

import static com.velmeza.lasthero.LastheroTest.recorded;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** useNum: a class of its own, for Umeng records only in the first test of a JVM (LastheroTest.umeng). */
@RunWith(RobolectricTestRunner.class)
public class ItemAnalyticsTest {
    @Test
    public void useNumRecordsTheUse() throws Exception {
        ActivityController<Lasthero> controller = Robolectric.buildActivity(Lasthero.class).setup();
        Lasthero.useNum("sword", 5);
        // recorded pauses and resumes the controller, so this count is read after Umeng has saved
        // the event.
        assertEquals(1, recorded(controller));
    }
}
