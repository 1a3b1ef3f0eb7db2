/*
 * Checks TimeUtils.formatTimeAgo's feed text and the three-day rank limit of hasExpired, both
 * measured against the current clock.
 */
package com.garvaren.lit.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garvaren.lit.Model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    /**
     * Converts an age in seconds into a timestamp that many seconds before now.
     */
    private static String ago(long seconds, String activity) {
        Context context = RuntimeEnvironment.getApplication();
        return TimeUtils.formatTimeAgo(context, TimeUtils.nowSeconds() - seconds, activity);
    }

    @Test
    public void feedTextNamesTheEventAndTheWholeUnitsSinceIt() {
        // Ages round down to whole units, so 59 s is still "Just now" and 3599 s is 59 min.
        // Activity keys with no known label get no prefix.
        assertEquals("Became friends Just now", ago(59, "became_friends"));
        assertEquals("Last online 1 min ago", ago(60, "last_online"));
        assertEquals("Said hi 59 min ago", ago(3599, "last_said_hi"));
        assertEquals("Last together 2 h ago", ago(7200, "last_together"));
        assertEquals("3 d ago", ago(3 * 86400 + 5, "something_else"));
        assertEquals("1 wk ago", ago(7 * 86400, ""));
        // Here 28 days count as one month, and twelve such months as one year.
        assertEquals("1 mo ago", ago(28 * 86400, ""));
        assertEquals("1 yr ago", ago(12 * 28 * 86400, ""));
    }

    @Test
    public void rankExpiresAfterThreeDays() {
        UserModel user = new UserModel();
        // 259200 s is three days. The 60 s margin on each side keeps the result steady while the
        // clock moves between calls.
        user.setRank(TimeUtils.nowSeconds() - 259200 + 60);
        assertFalse(TimeUtils.hasExpired(user));
        user.setRank(TimeUtils.nowSeconds() - 259200 - 60);
        assertTrue(TimeUtils.hasExpired(user));
    }
}
