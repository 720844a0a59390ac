/*
 * Checks the two ways the login screen can open and how its back button behaves. While the chat
 * SDK is logged in, the screen is expected to forward to Main and finish by itself. After the chat
 * logout it must stay open, start nothing and prefill the last account. With exit_app set to exit,
 * back clears that preference before finishing; without it, back simply finishes the screen.
 */
package com.telvefen.lawyerclient.login;

import android.widget.EditText;

import com.hyphenate.chat.EMClient;
import com.quadevan.libary.util.cache.SharedUtils;
import com.telvefen.lawyerclient.AppTest;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.MainActivity;
import com.telvefen.lawyerclient.activity.login.LoginActivity;
import com.telvefen.lawyerclient.huanxin.HuanXin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginScreenTest extends AppTest {

    @Test
    public void signsInByItselfOnlyWhileTheChatSdkIsLoggedIn() throws Exception {
        login("13900000111");
        await(() -> EMClient.getInstance().isLoggedInBefore());
        // Drops the launches queued by the earlier login, so the next check sees only what this
        // LoginActivity starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        LoginActivity auto = start(LoginActivity.class, null).get();
        assertTrue(auto.isFinishing());
        started(auto, MainActivity.class);

        // Only the chat session is ended here; the account is still expected in the account field
        // below.
        HuanXin.LogOut(null);
        LoginActivity form = start(LoginActivity.class, null).get();
        assertFalse(form.isFinishing());
        assertNull(shadowOf(form).peekNextStartedActivity());
        assertEquals("13900000111", ((EditText) form.findViewById(R.id.user_account)).getText().toString());
    }

    @Test
    public void backAfterLogoutLeavesTheApp() throws Exception {
        SharedUtils.setParam("exit_app", "exit");
        LoginActivity login = start(LoginActivity.class, null).get();
        login.onBackPressed();
        assertEquals("", SharedUtils.getParam("exit_app", ""));
        // The preference is checked first and finishing is awaited, since it need not have
        // happened when onBackPressed returns.
        await(login::isFinishing);

        LoginActivity plain = start(LoginActivity.class, null).get();
        plain.onBackPressed();
        assertTrue(plain.isFinishing());
    }
}
