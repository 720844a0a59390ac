/*
 * Exercises third-party sign-in through the QQ, WeChat and Alipay buttons, with the identities
 * they report set by the test through system properties. An identity with no bound phone leads to
 * BindThreeServiceActivity, carrying thirdType, thirdId and type extras. Binding there needs the
 * SMS code for userBind, after which Main opens and the account is the bound phone. After
 * CleanLoginData the same identity is expected to go straight to Main, while another provider's
 * identity still starts unbound.
 */
package com.telvefen.lawyerclient.login;

import android.os.Bundle;
import android.widget.EditText;

import com.hyphenate.chat.EMClient;
import com.quadevan.libary.util.cache.SharedUtils;
import com.telvefen.lawyerclient.AppTest;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.MainActivity;
import com.telvefen.lawyerclient.activity.login.BindThreeServiceActivity;
import com.telvefen.lawyerclient.activity.login.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** QQ / WeChat / Alipay sign-in: an unknown identity binds a phone with an SMS code, a bound one logs straight in. */
public class ThirdLoginTest extends AppTest {

    /** Taps a sign-in icon on a fresh login screen and waits for the screen it leads to. */
    private LoginActivity tap(int icon) throws Exception {
        // Earlier taps leave launches queued on the application; clearing them lets the peek below
        // see only this tap's result.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        LoginActivity login = start(LoginActivity.class, null).get();
        click(login, icon);
        // The sign-in answer arrives later, so the helper waits for some launch to be recorded
        // without checking which one.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    @Test
    public void qqUnknownIdentityBindsPhoneThenSignsInAndWechatIsItsOwnIdentity() throws Exception {
        // Distinct ids per provider let the WeChat step show that its identity is not the QQ one
        // just bound.
        System.setProperty("stub.share.QQ.uid", "QQ-UID-T1");
        System.setProperty("stub.share.Wechat.uid", "WX-UID-T1");
        Bundle extras = started(tap(R.id.qq_login), BindThreeServiceActivity.class).getExtras();
        assertEquals("qq", extras.getString("thirdType"));
        assertEquals("QQ-UID-T1", extras.getString("thirdId"));
        assertEquals("login", extras.getString("type"));

        BindThreeServiceActivity bind = start(BindThreeServiceActivity.class, extras).get();
        ((EditText) bind.findViewById(R.id.et_phone)).setText("13900000101");
        click(bind, R.id.verify_code);
        await(() -> "验证码已经发送".equals(toast()));
        ((EditText) bind.findViewById(R.id.user_verify_code)).setText("000000");
        click(bind, R.id.submit);
        // A wrong code must keep the bind screen open with the error toast, so nothing is bound
        // yet for this phone.
        await(() -> "验证码错误或已过期".equals(toast()));
        assertFalse(bind.isFinishing());

        ((EditText) bind.findViewById(R.id.user_verify_code)).setText(smsCode("13900000101", "userBind"));
        // The code is taken for the userBind purpose rather than login, and the bind submit is
        // expected to accept it.
        click(bind, R.id.submit);
        await(bind::isFinishing);
        started(bind, MainActivity.class);
        assertEquals("13900000101", SharedUtils.getParam("account", ""));
        await(() -> EMClient.getInstance().isLoggedInBefore());

        // signed out: the same QQ identity now signs straight in
        LoginActivity.CleanLoginData();
        // CleanLoginData drops the local sign-in, so this tap relies only on the QQ identity
        // already bound on the server.
        LoginActivity again = tap(R.id.qq_login);
        started(again, MainActivity.class);
        assertEquals("13900000101", SharedUtils.getParam("account", ""));

        // WeChat sends its own identity, not yet bound
        LoginActivity.CleanLoginData();
        extras = started(tap(R.id.weixin_login), BindThreeServiceActivity.class).getExtras();
        assertEquals("wechat", extras.getString("thirdType"));
        assertEquals("WX-UID-T1", extras.getString("thirdId"));
    }

    @Test
    public void alipaySignInTakesTheUserIdFromTheAuthResult() throws Exception {
        // Alipay's id comes from its own property and must reappear unchanged as thirdId.
        System.setProperty("stub.alipay.uid", "2088000000000777");
        Bundle extras = started(tap(R.id.zhifubao_login), BindThreeServiceActivity.class).getExtras();
        assertEquals("alipay", extras.getString("thirdType"));
        assertEquals("2088000000000777", extras.getString("thirdId"));

        BindThreeServiceActivity bind = start(BindThreeServiceActivity.class, extras).get();
        ((EditText) bind.findViewById(R.id.et_phone)).setText("13900000102");
        ((EditText) bind.findViewById(R.id.user_verify_code)).setText(smsCode("13900000102", "userBind"));
        // No send tap here: the code from smsCode is entered directly, and the bind screen is
        // expected to accept it.
        click(bind, R.id.submit);
        await(bind::isFinishing);

        LoginActivity.CleanLoginData();
        // Once bound, the Alipay identity goes straight to Main and restores the bound phone as
        // the account.
        started(tap(R.id.zhifubao_login), MainActivity.class);
        assertEquals("13900000102", SharedUtils.getParam("account", ""));
    }
}
