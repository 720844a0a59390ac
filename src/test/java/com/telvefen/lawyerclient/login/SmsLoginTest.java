package com.telvefen.lawyerclient.login;

import android.os.Bundle;
import android.widget.EditText;

import com.hyphenate.chat.EMClient;
import com.quadevan.libary.util.cache.SharedUtils;
import com.telvefen.lawyerclient.AppTest;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.MainActivity;
import com.telvefen.lawyerclient.activity.login.LoginActivity;
import com.telvefen.lawyerclient.activity.login.RegisterActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SmsLoginTest extends AppTest {

    @Test
    public void phoneAndSmsCodeLogInAndOpenMain() throws Exception {
        LoginActivity login = start(LoginActivity.class, null).get();
        ((EditText) login.findViewById(R.id.user_account)).setText("13900000001");
        click(login, R.id.submit);
        await(() -> "验证码已经发送".equals(toast()));
        Bundle extras = started(login, RegisterActivity.class).getExtras();
        assertEquals("13900000001", extras.getString("userPhone"));

        RegisterActivity register = start(RegisterActivity.class, extras).get();
        ((EditText) register.findViewById(R.id.input_code)).setText("000000");
        click(register, R.id.submit);
        await(() -> !"验证码已经发送".equals(toast()));
        assertTrue(((String) SharedUtils.getParam("token", "")).isEmpty());

        ((EditText) register.findViewById(R.id.input_code)).setText(smsCode("13900000001", "login"));
        click(register, R.id.submit);
        await(register::isFinishing);
        started(register, MainActivity.class);
        assertEquals("13900000001", SharedUtils.getParam("account", ""));
        await(() -> EMClient.getInstance().isLoggedInBefore());
    }
}
