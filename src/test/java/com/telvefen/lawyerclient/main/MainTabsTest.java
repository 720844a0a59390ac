/*
 * Checks how MainActivity picks and switches its tab fragments, which are found by their tags
 * home, session, find and my. The page extra picks the starting tab and checks its radio button,
 * and a launch naming another page must not create the home fragment at all. Clicking a tab button
 * shows its fragment and hides the previous one. A later intent for page 2 must show the session
 * tab without adding a second session fragment, and back then sends the user to the launcher
 * without finishing.
 */
package com.telvefen.lawyerclient.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import com.telvefen.lawyerclient.AppTest;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTabsTest extends AppTest {

    private static boolean shown(MainActivity main, String tag) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment counts as shown only when it exists and is visible, so a missing fragment and
        // a hidden one both give false.
        return f != null && f.isVisible();
    }

    private static Bundle page(String page) {
        Bundle b = new Bundle();
        b.putString("page", page);
        return b;
    }

    @Test
    public void pageExtraPicksTheTabAndTabsSwitch() throws Exception {
        MainActivity my = start(MainActivity.class, page("4")).get();
        assertTrue(((RadioButton) my.findViewById(R.id.menu_my)).isChecked());
        assertTrue(shown(my, "my"));
        // The home fragment is never created when the launch asks for another page.
        assertNull(my.getSupportFragmentManager().findFragmentByTag("home"));

        MainActivity main = start(MainActivity.class, page("2")).get();
        assertTrue(((RadioButton) main.findViewById(R.id.menu_book)).isChecked());
        assertTrue(shown(main, "session"));
        click(main, R.id.menu_find);
        // Tab changes are awaited because the fragment transaction may run after the click
        // returns.
        await(() -> shown(main, "find"));
        assertFalse(shown(main, "session"));
        click(main, R.id.menu_home);
        await(() -> shown(main, "home"));
        assertFalse(shown(main, "find"));
    }

    @Test
    public void newIntentOpensTheSessionTabOnceAndBackGoesHome() throws Exception {
        ActivityController<MainActivity> c = start(MainActivity.class, null);
        MainActivity main = c.get();
        assertTrue(shown(main, "home"));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtras(page("2"));
        c.newIntent(open);
        await(() -> shown(main, "session"));
        assertFalse(shown(main, "home"));
        // Counting the fragments tagged session catches a new intent that adds the tab again
        // instead of reusing the existing one.
        int sessions = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if ("session".equals(f.getTag())) sessions++;
        }
        assertEquals(1, sessions);

        main.onBackPressed();
        Intent home = shadowOf(main).getNextStartedActivity();
        // Back is expected to start the home-screen intent, leaving this activity alive behind it.
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }
}
