/*
 * Drives the splash screen through two launches, with the shared preferences as both input and
 * output. A launch with the install flag set is expected to wait out a countdown before opening
 * the main screen. A kept token and account without a logged-in chat session must instead lead to
 * login alone, with both values wiped. The second test checks the same hand-off to login on a
 * launch without the install flag.
 */
package com.telvefen.lawyerclient.login;

import android.content.Intent;

import com.quadevan.libary.util.cache.SharedUtils;
import com.telvefen.lawyerclient.AppTest;
import com.telvefen.lawyerclient.activity.MainActivity;
import com.telvefen.lawyerclient.activity.login.LoginActivity;
import com.telvefen.lawyerclient.activity.login.LsLaunchActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Starts of the app: the splash opens Main (later starts after a countdown), or Login alone when the chat session is gone. */
public class LaunchTest extends AppTest {

    @Test
    public void secondStartCountsDownToMainOrToLoginWithoutAChatSession() throws Exception {
        // The install flag marks a later launch, which the splash answers with the timed
        // countdown.
        SharedUtils.setParam("install", true);
        long t0 = System.currentTimeMillis();
        LsLaunchActivity splash = start(LsLaunchActivity.class, null).get();
        await(splash::isFinishing);
        // Wall-clock time is measured from before the launch, so a splash that finished without
        // waiting fails this check.
        assertTrue("no countdown", System.currentTimeMillis() - t0 >= 4000);
        started(splash, MainActivity.class);
        assertEquals("location", SharedUtils.getParam("currentLocation", ""));

        // a token is kept but the chat SDK is not logged in (e.g. signed in elsewhere)
        SharedUtils.setParam("token", "old-token");
        SharedUtils.setParam("account", "13900000121");
        LsLaunchActivity again = start(LsLaunchActivity.class, null).get();
        await(again::isFinishing);
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Any second launch, such as Main after Login, would sit above Login, so the queue must be
        // empty after the one Login intent.
        assertNull("Login must be the screen left on top", shadowOf(again).getNextStartedActivity());
        assertEquals("", SharedUtils.getParam("token", ""));
        assertEquals("", SharedUtils.getParam("account", ""));
    }

    @Test
    public void firstStartWithAKeptTokenButNoChatSessionLeavesLoginOnTop() throws Exception {
        SharedUtils.setParam("token", "old-token");
        SharedUtils.setParam("account", "13900000122");
        LsLaunchActivity splash = start(LsLaunchActivity.class, null).get();
        // No await: on this launch the splash is already finishing when start returns.
        assertTrue(splash.isFinishing());
        started(splash, LoginActivity.class);
        assertNull("Login must be the screen left on top", shadowOf(splash).getNextStartedActivity());
        assertEquals("", SharedUtils.getParam("token", ""));
    }
}
