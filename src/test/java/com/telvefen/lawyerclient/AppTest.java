package com.telvefen.lawyerclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadevan.libary.util.cache.SharedUtils;
import com.telvefen.lawyerclient.activity.login.RegisterActivity;
import com.telvefen.lawyerclient.huanxin.HuanXin;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.function.BooleanSupplier;

import lawserver.LawServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's job tests: the server stand-in on a free port with the app's HTTP pointed at it (proxy
 * setting), the chat SDK set up as the launcher does, and helpers to log in and wait on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Nothing listens at this host. The proxy properties route every plain-HTTP request for it to
     * the local server.
     */
    public static final String BASE = "http://203.0.113.10:8088/attorney/";
    protected LawServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port for each test.
        server = LawServer.start(0);
        // The proxy properties only affect clients that read the system proxy settings, as the
        // default OkHttp clients do.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        HuanXin.init(RuntimeEnvironment.getApplication());
        // Grants every permission the app's manifest requests, so permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS)
                .requestedPermissions);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (and its delayed posts) until the condition holds: answers arrive there from OkHttp's threads. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Allows 15 seconds of real time. Each round sleeps 20 ms for the network threads, then
        // advances the looper clock 20 ms so delayed posts such as countdowns also fire.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            // The last toast usually tells why the expected answer never came.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    /** The phone's network goes off (requests fail to connect) or on again; the server keeps its state. */
    public void network(boolean on) {
        // Nothing listens on port 1, so connections are refused.
        System.setProperty("http.proxyPort", on ? String.valueOf(server.getPort()) : "1");
        // Reads the app's client through its private field "mOkHttpClient", so renaming that field
        // breaks this helper. Pooled connections are evicted because they would still reach the
        // old port.
        OkHttpClient app = org.robolectric.util.ReflectionHelpers.getField(
                com.quadevan.libary.util.network.OkHttpManager.getInstance(RuntimeEnvironment.getApplication()), "mOkHttpClient");
        app.connectionPool().evictAll();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A GET to the server stand-in, as the platform's own web pages or another client would make it. */
    public static JsonObject get(String path) throws IOException {
        return call(new Request.Builder().url(BASE + path), false);
    }

    /** POST form pairs k1, v1, k2, v2 ...; with the logged-in member's token (the one the app stored) when asMember. */
    public static JsonObject post(boolean asMember, String path, String... kv) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        // kv must hold an even number of entries; an odd count throws on kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        return call(new Request.Builder().url(BASE + path).post(form.build()), asMember);
    }

    /** A GET with the logged-in member's token, as another of the app's screens would make it. */
    public static JsonObject memberGet(String path) throws IOException {
        return call(new Request.Builder().url(BASE + path), true);
    }

    private static JsonObject call(Request.Builder request, boolean asMember) throws IOException {
        // Sends an empty token when no one has logged in.
        if (asMember) request.header("token", (String) SharedUtils.getParam("token", ""));
        // Each call uses a new client. The response is closed after reading, and its body must be
        // a JSON object.
        try (okhttp3.Response r = new OkHttpClient().newCall(request.build()).execute()) {
            return new JsonParser().parse(r.body().string()).getAsJsonObject();
        }
    }

    /** Asks the server for an SMS code the way UserVerify does (time token, then secret = MD5(phone + token + "attorney")). */
    public String smsCode(String phone, String type) throws Exception {
        String token = get("app/user/getCurSysTimestamp.app?phone=" + phone).get("data").getAsString();
        String secret = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest((phone + token + "attorney").getBytes(StandardCharsets.UTF_8))));
        return get("app/user/member/getMsgCode2.app?phone=" + phone + "&type=" + type + "&secret=" + secret)
                .getAsJsonObject("data").get("code").getAsString();
    }

    /** Logs in through the app's own code-entry screen, as a user does. */
    public void login(String phone) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("userPhone", phone);
        RegisterActivity register = start(RegisterActivity.class, bundle).get();
        ((android.widget.EditText) register.findViewById(R.id.input_code)).setText(smsCode(phone, "login"));
        click(register.findViewById(R.id.submit));
        // Login is complete only when the token is stored and the screen has closed itself.
        await(() -> !((String) SharedUtils.getParam("token", "")).isEmpty() && register.isFinishing());
    }

    public static <T extends Activity> ActivityController<T> start(Class<T> type, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Null extras are allowed and start the activity with a bare intent.
        if (extras != null) intent.putExtras(extras);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The activity the given one started last, by class. */
    public static Intent started(Activity from, Class<? extends Activity> expected) {
        // Robolectric removes the intent it returns, so a second call gives the next one or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started", next != null);
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().equals(expected.getName()));
        return next;
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue("no view " + id, v != null);
        click(v);
    }

    /** A tap as a user can make it: the view is shown and has a width and height on the laid-out screen. */
    public static void click(View v) {
        // Runs pending layout first so the size check sees real dimensions.
        shadowOf(Looper.getMainLooper()).idle();
        // performClick alone would accept a hidden or zero-size view that no user could tap.
        assertTrue("not on screen: " + v, v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        v.performClick();
    }
}
