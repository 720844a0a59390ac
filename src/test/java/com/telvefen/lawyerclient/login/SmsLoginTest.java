/*
 * Walks phone-number sign-in from end to end. The login screen sends an SMS code and hands the
 * phone to RegisterActivity in the userPhone extra. There, a wrong code is rejected and the real
 * code opens Main and logs in the chat SDK. Resending is tested by advancing the main looper past
 * the countdown. The second test denies location first and expects the code to be sent only after
 * a granted permission result arrives.
 */
package com.telvefen.lawyerclient.login;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.hyphenate.chat.EMClient;
import com.quadevan.libary.util.cache.SharedUtils;
import com.telvefen.lawyerclient.AppTest;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.MainActivity;
import com.telvefen.lawyerclient.activity.login.LoginActivity;
import com.telvefen.lawyerclient.activity.login.RegisterActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SmsLoginTest extends AppTest {

    @Test
    public void phoneAndSmsCodeLogInAndOpenMain() throws Exception {
        LoginActivity login = start(LoginActivity.class, null).get();
        ((EditText) login.findViewById(R.id.user_account)).setText("13900000001");
        click(login, R.id.submit);
        // The toast marks the end of the send request; only after it is RegisterActivity expected
        // to have been started.
        await(() -> "验证码已经发送".equals(toast()));
        Bundle extras = started(login, RegisterActivity.class).getExtras();
        assertEquals("13900000001", extras.getString("userPhone"));

        // The same extras are passed on, as the launch from the login screen carries them.
        RegisterActivity register = start(RegisterActivity.class, extras).get();
        // after the countdown the code is sent again, by SMS: the screen does not show it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(register.findViewById(R.id.verify_code).isEnabled());
        // Clears the earlier toast, so the wait below can only see one raised by this resend.
        ShadowToast.reset();
        click(register, R.id.verify_code);
        await(() -> toast() != null);
        assertEquals("验证码已经发送", toast());

        ((EditText) register.findViewById(R.id.input_code)).setText("000000");
        click(register, R.id.submit);
        // Any toast other than the code-sent one marks the answer to the wrong code, and no token
        // may have been stored for it.
        await(() -> !"验证码已经发送".equals(toast()));
        assertTrue(((String) SharedUtils.getParam("token", "")).isEmpty());

        ((EditText) register.findViewById(R.id.input_code)).setText(smsCode("13900000001", "login"));
        // The code from smsCode for this phone and the login purpose is expected to be accepted,
        // finishing this screen and opening Main.
        click(register, R.id.submit);
        await(register::isFinishing);
        started(register, MainActivity.class);
        assertEquals("13900000001", SharedUtils.getParam("account", ""));
        // The chat SDK login is awaited rather than checked at once after Main is started.
        await(() -> EMClient.getInstance().isLoggedInBefore());
    }

    @Test
    public void codeIsSentOnceTheLocationPermissionIsAllowed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are denied first, so the submit has to ask for them before any
        // code goes out.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LoginActivity login = start(LoginActivity.class, null).get();
        ((EditText) login.findViewById(R.id.user_account)).setText("13900000002");
        click(login, R.id.submit);
        // Idling the main looper lets the permission request be issued before it is read back.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        assertNotNull("the location permission is asked for", asked);

        // the user allows it
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // The grant array must match the requested permissions one for one, and every entry is
        // marked as granted.
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Robolectric shows no permission dialog, so the callback is called directly with the
        // request code that was asked for.
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        await(() -> "验证码已经发送".equals(toast()));
        assertEquals("13900000002", started(login, RegisterActivity.class).getExtras().getString("userPhone"));
    }
}
