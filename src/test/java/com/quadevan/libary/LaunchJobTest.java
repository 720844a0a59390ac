/*
 * Checks the splash screen's start-up flow with a Splash subclass that counts LeadPage calls and
 * signals onFinish through a latch. It runs three launches in order, and each depends on the
 * "install" flag the first one leaves in SharedUtils.
 */
package com.quadevan.libary;

import com.quadevan.libary.layout.controller.LaunchActivity;
import com.quadevan.libary.util.cache.SharedUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchJobTest {

    public static class Splash extends LaunchActivity {
        int leadPages;
        /**
         * Counted down in onFinish; a count still at 1 means onFinish has not run.
         */
        final CountDownLatch finished = new CountDownLatch(1);

        @Override
        public int findViewByLayout() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void onFinish() {
            finished.countDown();
        }

        @Override
        protected void LeadPage() {
            leadPages++;
        }
    }

    @Test
    public void firstRunShowsTheGuideThenLaterRunsCountDownUnlessTheScreenIsLeft() throws Exception {
        Splash first = Robolectric.buildActivity(Splash.class).setup().get();
        // On the first run the guide is shown once, onFinish has not been called yet, and the
        // install flag has been stored.
        assertEquals(1, first.leadPages);
        assertEquals(1L, first.finished.getCount());
        assertTrue((boolean) SharedUtils.getParam("install", false));

        // Now that the flag is set, no guide is shown and onFinish must be reached within eight
        // seconds.
        Splash second = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(0, second.leadPages);
        assertTrue(second.finished.await(8, TimeUnit.SECONDS));

        // Destroying the activity straight after setup must keep onFinish from ever running; six
        // seconds of waiting must pass without it.
        Splash left = Robolectric.buildActivity(Splash.class).setup().destroy().get();
        assertFalse(left.finished.await(6, TimeUnit.SECONDS));
    }
}
