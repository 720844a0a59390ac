/*
 * Walks the cold start from the launch screen to the main screen. The launch screen must start
 * MainActivity and finish itself. The intent it fires is then used to build MainActivity, whose
 * home fragment must be visible and whose office name field must be filled in from the server.
 */
package com.telvefen.lawyerclient;

import android.content.Intent;
import android.widget.TextView;

import com.telvefen.lawyerclient.activity.MainActivity;
import com.telvefen.lawyerclient.activity.login.LsLaunchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void launcherLeadsToTheHomeTabFilledFromTheServer() throws Exception {
        LsLaunchActivity splash = Robolectric.buildActivity(LsLaunchActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Building from the captured intent keeps any extras the launch screen put on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("home").isVisible());
        TextView office = main.findViewById(R.id.tv_offer_name);
        await(() -> office.getText().length() > 0);
        assertEquals("北京正和律师事务所", office.getText().toString());
    }
}
