/*
 * Checks that each statisticLevel call adds one saved Umeng event whatever its second argument,
 * and that after the call with 0 the level name is kept in um_g_cache.
 */
package com.velmeza.lasthero;

import static com.velmeza.lasthero.LastheroTest.recorded;
import static com.velmeza.lasthero.LastheroTest.umeng;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** statisticLevel: a class of its own, for Umeng records only in the first test of a JVM (LastheroTest.umeng). */
@RunWith(RobolectricTestRunner.class)
public class LevelAnalyticsTest {
    @Test
    public void statisticLevelStartsFinishesAndFailsLevels() throws Exception {
        ActivityController<Lasthero> controller = Robolectric.buildActivity(Lasthero.class).setup();
        Lasthero.statisticLevel("L1", 0);
        // recorded pauses and resumes the activity each time, and the count is cumulative across
        // the saves: 1, then 2, then 3.
        assertEquals(1, recorded(controller));
        assertEquals("L1", umeng("um_g_cache").getString("stat_game_level", null));
        Lasthero.statisticLevel("L1", 1);
        assertEquals(2, recorded(controller));
        Lasthero.statisticLevel("L1", 2);
        assertEquals(3, recorded(controller));
    }
}
