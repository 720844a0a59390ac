/*
 * Tests the app's broadcast-driven behaviour against a running MainActivity. Local message
 * broadcasts set red dots on the session and my tabs and post a notification. JPush broadcasts set
 * the dot and decide which tab an opened notification leads to. A 401 from the server forces a
 * logout to the login screen, and a call placed through the server's im/call endpoint starts the
 * call screen and a sound played via PlayService. Broadcasts are delivered by idling the main
 * looper, and launches are read from the application's queue, which tests drain before the step
 * they check.
 */
package com.telvefen.lawyerclient.main;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.quadevan.libary.util.cache.SharedUtils;
import com.telvefen.lawyerclient.AppTest;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.MainActivity;
import com.telvefen.lawyerclient.activity.login.LoginActivity;
import com.telvefen.lawyerclient.activity.session.CallActivity;
import com.telvefen.lawyerclient.service.PlayService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's receivers: new-message red dots and notification, JPush, forced logout on a 401, incoming calls. */
public class ReceiversTest extends AppTest {
    /**
     * JUnit makes a new instance for each test, so each test reads the application that is current
     * for it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private void broadcast(Intent i) {
        app.sendBroadcast(i);
        // sendBroadcast only queues the delivery; idling the main looper runs the receivers before
        // the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private Notification lastNotification() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertFalse("no notification", all.isEmpty());
        // The last listed notification is taken as the one just posted.
        return all.get(all.size() - 1);
    }

    private Intent nextStartedByApp() {
        // Pops the oldest launch recorded on the application, so repeated calls walk the queue in
        // order and give null once it is empty.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void newMessagesShowRedDotsAndANotificationThatOpensTheSessionTab() throws Exception {
        MainActivity main = start(MainActivity.class, null).get();
        View session = main.findViewById(R.id.main_session_tag), my = main.findViewById(R.id.main_my_tag);
        // type comment marks only the my tab; sys marks the session tab, and clicking that tab
        // clears its dot again.
        broadcast(new Intent("com.telvefen.lawyerclient.message").putExtra("type", "comment"));
        assertEquals(View.VISIBLE, my.getVisibility());
        assertEquals(View.GONE, session.getVisibility());
        broadcast(new Intent("com.telvefen.lawyerclient.message").putExtra("type", "sys"));
        assertEquals(View.VISIBLE, session.getVisibility());
        click(main, R.id.menu_book);
        assertEquals(View.GONE, session.getVisibility());

        // A broadcast with content but no type posts a notification, and while the session tab is
        // current its dot stays hidden.
        broadcast(new Intent("com.telvefen.lawyerclient.message").putExtra("content", "您好，请问在吗"));
        assertEquals(View.GONE, session.getVisibility());
        Notification n = lastNotification();
        assertEquals("律保保有新消息", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您好，请问在吗", n.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Tapping the notification must reopen MainActivity on page 2, the session tab.
        assertEquals("2", tap.getStringExtra("page"));
    }

    @Test
    public void jpushCustomMessageShowsTheDotAndItsNotificationOpensTheTab() throws Exception {
        ActivityController<MainActivity> c = start(MainActivity.class, null);
        MainActivity main = c.get();
        // a notification opened before any custom message came opens the main screen as it is
        broadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
        Intent first = nextStartedByApp();
        assertEquals(MainActivity.class.getName(), first.getComponent().getClassName());
        // No custom message has arrived yet, so the opened notification carries no page extra.
        assertNull(first.getStringExtra("page"));

        broadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "{\"type\":\"comment\"}"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_my_tag).getVisibility());

        broadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
        Intent open = nextStartedByApp();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // After a comment message the opened notification targets page 4, the my tab, and needs
        // FLAG_ACTIVITY_NEW_TASK because it is started outside an activity.
        assertEquals("4", open.getStringExtra("page"));
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Handing the intent to the running activity must show the my tab and clear its dot.
        c.newIntent(open);
        await(() -> main.getSupportFragmentManager().findFragmentByTag("my") != null
                && main.getSupportFragmentManager().findFragmentByTag("my").isVisible());
        assertEquals(View.GONE, main.findViewById(R.id.main_my_tag).getVisibility());
    }

    @Test
    public void a401FromAnAuthEndpointLogsOutToLogin() throws Exception {
        // one OkHttpManager per process keeps the first Context, here an earlier test's: start afresh as a new process would
        java.lang.reflect.Field single = com.quadevan.libary.util.network.OkHttpManager.class.getDeclaredField("okHttpManager");
        // The field is not public, so setAccessible is needed; a null target works in set because
        // the field is static.
        single.setAccessible(true);
        single.set(null, null);
        login("13900000131");
        await(() -> EMClient.getInstance().isLoggedInBefore());
        // the server drops the session (signed out elsewhere)
        post(true, "app/user/exitLogin.app");
        while (nextStartedByApp() != null) ;

        start(MainActivity.class, null);
        // Opening the my tab is expected to make an authenticated request, which fails now that
        // the server session was ended above.
        click(start(MainActivity.class, null).get(), R.id.menu_my);
        await(() -> "你的账号在别处登陆，请重新登陆".equals(toast()));
        // Other launches may be queued ahead of the login one, so the loop skips them until it
        // finds LoginActivity or the queue runs out.
        Intent login = nextStartedByApp();
        while (login != null && !login.getComponent().getClassName().equals(LoginActivity.class.getName())) login = nextStartedByApp();
        assertTrue("login not opened", login != null);
        assertEquals("exit", login.getBundleExtra("flag").getString("flag"));
        // Besides opening login, the forced logout must clear the stored token and end the chat
        // session.
        assertEquals("", SharedUtils.getParam("token", ""));
        assertFalse(EMClient.getInstance().isLoggedInBefore());
    }

    @Test
    public void aLawyersCallRingsAndOpensTheCallScreen() throws Exception {
        // Robolectric binds no real services, so the binder from a set-up PlayService is
        // registered for bindService to hand back.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class),
                Robolectric.setupService(PlayService.class).onBind(null));
        List<DataSource> rung = new ArrayList<>();
        // Each data source given to a MediaPlayer is recorded and gets default media info, so a
        // non-empty list shows a sound was set up to play.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            rung.add(ds);
            return new ShadowMediaPlayer.MediaInfo();
        });
        login("13900000132");
        await(() -> EMClient.getInstance().isLoggedInBefore());
        while (nextStartedByApp() != null) ;

        // The call is placed straight through the server's im/call endpoint with a plain HTTP
        // client, with this user as the callee.
        new OkHttpClient().newCall(new Request.Builder().url(BASE + "im/call").post(new FormBody.Builder().add("from", "13800000001")
                .add("to", "13900000132").add("action", "make").add("callType", "voice").add("callId", "c1").build()).build()).execute().close();
        // The call-screen launch and the ringing are awaited together, since they may arrive in
        // either order.
        await(() -> shadowOf(app).peekNextStartedActivity() != null && !rung.isEmpty());
        Intent call = nextStartedByApp();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("13800000001", call.getStringExtra("userName"));
        assertEquals(2, call.getIntExtra("pageType", 0));
        Notification n = lastNotification();
        assertEquals("网络电话", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("13800000001拨打电话", n.extras.getString(Notification.EXTRA_TEXT));

        // The call screen is built from the exact intent the app started, so it sees the same
        // extras.
        CallActivity ringing = Robolectric.buildActivity(CallActivity.class, call).setup().get();
        assertEquals("邀请你语音通话", ((TextView) ringing.findViewById(R.id.tonghua_status)).getText().toString());
        TextView caller = ringing.findViewById(R.id.tv_userNsmr);
        // The caller's display name is awaited rather than read at once.
        await(() -> "张律师".equals(caller.getText().toString()));
    }
}
