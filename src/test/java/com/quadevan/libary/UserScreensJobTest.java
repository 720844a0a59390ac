/*
 * Drives the library's login, register, forgot-password and third-party-bind screens, and
 * UserVerify, under Robolectric against a LocalServer, and checks both the requests they send and
 * the answers they hand back. Each nested subclass supplies a layout, exposes protected request
 * methods with fixed test values, and records every success answer in its answers list. server()
 * routes by path, so one server answers the code token, the code send and the final call. Tests
 * wait on the main looper with awaitOnMain until an answer or toast arrives, then read server.hits
 * for the query, form body or token header.
 */
package com.quadevan.libary;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quadevan.libary.layout.user.BindThirdUserActivity;
import com.quadevan.libary.layout.user.ForgetPasswordActivity;
import com.quadevan.libary.layout.user.LoginActivity;
import com.quadevan.libary.layout.user.RegisterActivity;
import com.quadevan.libary.util.cache.SharedUtils;
import com.quadevan.libary.util.verify.UserVerify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserScreensJobTest {
    /**
     * Used by every screen request and by the expected fields; assertCodeSent also hashes it into
     * the secret.
     */
    static final String PHONE = "13800138000";

    /**
     * Login exposes the protected login and remember-status calls; answers collects each JSON
     * passed to LoginSuccessed, in arrival order, so tests can wait on its size.
     */
    public static class Login extends LoginActivity {
        final List<String> answers = new ArrayList<>();

        @Override
        public int findViewByLayout() {
            return R.layout.activity_login;
        }

        @Override
        protected void LoginSuccessed(String json) {
            answers.add(json);
        }

        void login(String url, String account, String password) {
            Login(url, account, password);
        }

        void check(boolean remember) {
            WriteRememberStatus(remember);
        }

        /**
         * Fills the given box and fields from stored state; the test passes freshly made widgets,
         * so any values they end up with can only come from what earlier logins stored.
         */
        void remember(CheckBox box, EditText name, EditText password) {
            getRemeberStatus(box, name, password);
        }
    }

    public static class Register extends RegisterActivity {
        final List<String> answers = new ArrayList<>();

        @Override
        public int findViewByLayout() {
            return R.layout.activity_register;
        }

        /**
         * Only the countdown is wired to the verify_code view, so assertCodeSent can see that view
         * disabled once a code has gone out.
         */
        @Override
        public void initView() {
            initTimeCount(findViewById(R.id.verify_code));
        }

        @Override
        protected void Success(String data) {
            answers.add(data);
        }

        void code(String timeUrl, String codeUrl) {
            // "attorney" is hashed into the secret together with the phone and the /time token,
            // and "reg" comes back to the server as msgType; assertCodeSent checks both values.
            getCode(timeUrl, codeUrl, PHONE, "attorney", "reg");
        }

        void register(String url, String password, String repeat) {
            // The code is fixed at "1234" and is sent as msgCode. The password and repeat are
            // compared before any request, so a mismatch only shows a toast.
            Register(url, PHONE, "1234", password, repeat);
        }
    }

    public static class Forget extends ForgetPasswordActivity {
        final List<String> answers = new ArrayList<>();

        @Override
        public int findViewByLayout() {
            // This class reuses the register layout, which supplies the verify_code view that
            // initTimeCount needs.
            return R.layout.activity_register;
        }

        @Override
        public void initView() {
            initTimeCount(findViewById(R.id.verify_code));
        }

        @Override
        protected void Success(String json) {
            answers.add(json);
        }

        void code(String timeUrl, String codeUrl) {
            getCode(timeUrl, codeUrl, PHONE, "attorney", "reg");
        }

        void forget(String url) {
            ForgetPwd(url, PHONE, "1234", "abc456");
        }
    }

    public static class Bind extends BindThirdUserActivity {
        final List<String> answers = new ArrayList<>();

        @Override
        public int findViewByLayout() {
            return R.layout.activity_bind_three_service;
        }

        @Override
        public void initView() {
            initTimeCount(findViewById(R.id.verify_code));
        }

        @Override
        protected void ThirdBindSuccess(String json) {
            answers.add(json);
        }

        void code(String timeUrl, String codeUrl) {
            getCode(timeUrl, codeUrl, PHONE, "attorney", "reg");
        }

        void bind(String url) {
            // With the WeChat login type, the id goes out as wechatId, as the bind test expects;
            // the QQ type in the last test sends qqId instead.
            ThirdBindService(url, PHONE, "wx1", "1234", UserVerify.WEIXIN_LOGIN);
        }
    }

    /** "/time" gives the SMS token, "/no" refuses, "/err" fails with 500; any other path is accepted with itself as data. */
    private static LocalServer server() throws IOException {
        // Any path other than these three gets ok(path). For example, /code answers with data
        // "/code", and that is the toast text assertCodeSent waits for.
        return new LocalServer(hit -> hit.path.equals("/err") ? new LocalServer.Reply(500, "no")
                : new LocalServer.Reply(200, hit.path.equals("/time") ? "{\"resultState\":\"1\",\"data\":\"tok9\"}"
                : hit.path.equals("/no") ? "{\"resultState\":\"0\",\"msg\":\"拒绝\"}" : ok(hit.path)));
    }

    /**
     * Tests compare answers with ok(path), which shows that each success callback receives the raw
     * response body unchanged.
     */
    private static String ok(String path) {
        return "{\"resultState\":\"1\",\"msg\":\"ok\",\"data\":\"" + path + "\"}";
    }

    /**
     * Comparing as sets ignores field order, and duplicate fields collapse. Values are not
     * URL-decoded, so only plain values such as digits and letters compare correctly.
     */
    private static Set<String> fields(String form) {
        return new HashSet<>(Arrays.asList(form.split("&")));
    }

    private static Set<String> set(String... fields) {
        return new HashSet<>(Arrays.asList(fields));
    }

    private static LocalServer.Hit hit(LocalServer server, String path) {
        // Returns the first request seen on that path; get() throws if the server never saw it,
        // which fails the test.
        return server.hits.stream().filter(h -> h.path.equals(path)).findFirst().get();
    }

    /** The two-step code: the token from /time, then /code with the signed phone; the countdown starts. */
    private static void assertCodeSent(LocalServer server, Activity screen) throws Exception {
        // The toast only shows once /code has answered, so by this point both requests have been
        // recorded.
        LocalServer.awaitOnMain(() -> "/code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.findViewById(R.id.verify_code).isEnabled());
        // The token request carries nothing but the phone.
        assertEquals("phone=" + PHONE, hit(server, "/time").query);
        // The MD5 runs over "13800138000tok9attorney", that is the phone, the token the server
        // returned from /time, and the salt. %032x pads with leading zeros because BigInteger
        // drops them, which keeps the hex at 32 characters.
        String secret = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest((PHONE + "tok9attorney").getBytes(StandardCharsets.UTF_8))));
        assertEquals(set("phone=" + PHONE, "secret=" + secret, "msgType=reg"), fields(hit(server, "/code").query));
    }

    @Test
    public void passwordLoginChecksInputThenCachesTheAccountAndKeepsThePasswordOnlyWhenRemembered() throws Exception {
        try (LocalServer server = server()) {
            Login login = Robolectric.buildActivity(Login.class).setup().get();
            login.login(server.url("/login"), "", "abc123");
            // An empty account is rejected locally with a toast and sends nothing.
            assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
            login.login(server.url("/login"), PHONE, "abc");
            // "abc" has 3 characters, below the 6 to 12 range, so it is also rejected locally; the
            // single hit asserted below confirms that neither failed attempt reached the server.
            assertEquals("密码必须为6到12个字符", ShadowToast.getTextOfLatestToast());

            login.login(server.url("/login"), PHONE, "abc123");
            LocalServer.awaitOnMain(() -> login.answers.size() == 1);
            assertEquals(ok("/login"), login.answers.get(0));
            assertEquals(1, server.hits.size());
            assertEquals("/login", server.hits.get(0).path);
            assertEquals(set("account=" + PHONE, "password=abc123"), fields(server.hits.get(0).body));
            // After a successful login the account is cached even with remember off, while the
            // stored password stays empty.
            assertEquals(PHONE, SharedUtils.getParam("uaerAccount", ""));
            assertEquals("", SharedUtils.getParam("userPassword", ""));

            // With remember on, the next successful login also stores the password, which the
            // remember call below reads back into the fields.
            login.check(true);
            login.login(server.url("/login"), PHONE, "abc123");
            LocalServer.awaitOnMain(() -> login.answers.size() == 2);
            CheckBox box = new CheckBox(login);
            EditText name = new EditText(login), password = new EditText(login);
            login.remember(box, name, password);
            assertTrue(box.isChecked());
            assertEquals(PHONE, name.getText().toString());
            assertEquals("abc123", password.getText().toString());
        }
    }

    @Test
    public void registerSendsTheCodeRefusesAMismatchedRepeatAndHandsOverTheAnswer() throws Exception {
        try (LocalServer server = server()) {
            Register screen = Robolectric.buildActivity(Register.class).setup().get();
            screen.code(server.url("/time"), server.url("/code"));
            assertCodeSent(server, screen);

            screen.register(server.url("/register"), "abc123", "abc124");
            assertEquals("两次输入的密码不相同", ShadowToast.getTextOfLatestToast());
            screen.register(server.url("/register"), "abc123", "abc123");
            LocalServer.awaitOnMain(() -> screen.answers.size() == 1);
            assertEquals(ok("/register"), screen.answers.get(0));
            // Three hits are /time, /code and /register; the mismatched attempt added none.
            assertEquals(3, server.hits.size());
            assertEquals(set("account=" + PHONE, "password=abc123", "msgCode=1234"),
                    fields(hit(server, "/register").body));
        }
    }

    @Test
    public void forgetPasswordSendsTheCodeThenTheNewPassword() throws Exception {
        try (LocalServer server = server()) {
            Forget screen = Robolectric.buildActivity(Forget.class).setup().get();
            screen.code(server.url("/time"), server.url("/code"));
            assertCodeSent(server, screen);

            screen.forget(server.url("/forget"));
            LocalServer.awaitOnMain(() -> screen.answers.size() == 1);
            assertEquals(ok("/forget"), screen.answers.get(0));
            // Besides the code, this sends the new password fixed inside forget().
            assertEquals(set("phone=" + PHONE, "msgCode=1234", "password=abc456"), fields(hit(server, "/forget").body));
        }
    }

    @Test
    public void bindThirdUserSendsTheCodeThenBindsTheWechatId() throws Exception {
        try (LocalServer server = server()) {
            Bind screen = Robolectric.buildActivity(Bind.class).setup().get();
            screen.code(server.url("/time"), server.url("/code"));
            assertCodeSent(server, screen);

            screen.bind(server.url("/bind"));
            LocalServer.awaitOnMain(() -> screen.answers.size() == 1);
            assertEquals(ok("/bind"), screen.answers.get(0));
            assertEquals(set("phone=" + PHONE, "wechatId=wx1", "msgCode=1234"), fields(hit(server, "/bind").body));
        }
    }

    @Test
    public void codeLoginThirdPartyLoginAndModifyPasswordReachTheirListeners() throws Exception {
        try (LocalServer server = server()) {
            UserVerify verify = new UserVerify(RuntimeEnvironment.getApplication());
            List<String> got = new ArrayList<>();
            verify.setLoginLisener(new UserVerify.LoginLisener() {
                @Override
                public void LoginSuccess(Object result) {
                    got.add("login " + result);
                }

                @Override
                public void LoginFail(Object result) {
                    got.add("login failed");
                }
            });
            verify.setThirdPartyLoginLisener(new UserVerify.ThirdPartyLoginLisener() {
                @Override
                public void ThirdPartyLoginSuccess(Object result) {
                    got.add("third ok");
                }

                @Override
                public void ThirdPartyLoginFail(Object result, String loginType, String thirdId) {
                    got.add("third " + result + " " + loginType + " " + thirdId);
                }
            });
            verify.setModifyPasswordLisener(new UserVerify.ModifyPasswordLisener() {
                @Override
                public void ModifyPasswordSuccess(Object result) {
                    got.add("modify ok");
                }

                @Override
                public void ModifyPasswordFail(Object result) {
                    got.add("modify " + (result instanceof IOException));
                }
            });
            // The three calls run concurrently, and their callbacks can arrive in any order, so
            // the results are collected and compared as a set.
            verify.LoginCode(server.url("/codeLogin"), PHONE, "1234");
            // /no replies 200 with resultState "0", which goes to ThirdPartyLoginFail with the raw
            // body plus the login type ("qq") and the third-party id.
            verify.ThirdPartyLogin(server.url("/no"), UserVerify.QQ_LOGING, "qq1");
            // /err replies 500, so ModifyPasswordFail receives an IOException instead of a body;
            // "t9" is the member token.
            verify.ModifyPassword(server.url("/err"), "abc123", "abc456", "t9");
            LocalServer.awaitOnMain(() -> got.size() == 3);

            assertEquals(set("login " + ok("/codeLogin"), "third {\"resultState\":\"0\",\"msg\":\"拒绝\"} qq qq1",
                    "modify true"), new HashSet<>(got));
            assertEquals(set("account=" + PHONE, "msgCode=1234"), fields(hit(server, "/codeLogin").body));
            // The QQ login sends just one field, so the body is compared whole.
            assertEquals("qqId=qq1", hit(server, "/no").body);
            LocalServer.Hit modify = hit(server, "/err");
            assertEquals(set("password=abc123", "newPwd=abc456"), fields(modify.body));
            // The token travels in a header, not among the form fields.
            assertEquals("t9", modify.token);
        }
    }
}
