/*
 * Runs voice calls between a member and one lawyer account whose side is played through the
 * server's im/call endpoint. Tests post answer, reject, make and end actions as the lawyer, and
 * lawyerGets polls the lawyer's queue for the events the app sends. The callId read from the
 * lawyer's make event ties every later post to the right call. The ring-tone service binding and
 * media info must be installed before any CallActivity starts; dialing does this for outgoing
 * calls and the incoming test repeats it inline. The last test checks that a destroyed call screen
 * neither reacts to a later call nor keeps its clock running.
 */
package com.telvefen.lawyerclient.session;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telvefen.lawyerclient.AppTest;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.session.CallActivity;
import com.telvefen.lawyerclient.service.PlayService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Outgoing voice call to a lawyer, who answers and hangs up through the server's im/call. */
public class CallTest extends AppTest {
    /**
     * This lawyer number is the one every im/call post names as the other party.
     */
    static final String LAWYER = "13800000002";

    private CallActivity dial(String me) throws Exception {
        return dialing(me).get();
    }

    /**
     * Returns the controller rather than the activity so a test can drive pause, stop and destroy
     * itself.
     */
    private ActivityController<CallActivity> dialing(String me) throws Exception {
        // the ring-tone service binds and its tones decode as on a device
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // bindService for PlayService hands back the binder of a really created service instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PlayService.class),
                Robolectric.buildService(PlayService.class).create().get().onBind(null));
        // Login comes after the service setup and before the screen starts.
        login(me);
        Bundle b = new Bundle();
        b.putString("userName", LAWYER);
        b.putString("remark", "李律师");
        b.putInt("pageType", 1);
        return start(CallActivity.class, b);
    }

    /** The call event the lawyer's client receives (polled as it would), e.g. action make. */
    private static JsonObject lawyerGets(String action) throws Exception {
        // A one-element array lets the condition lambda hand the matched event out; a plain local
        // could not be assigned inside it.
        JsonObject[] got = new JsonObject[1];
        await(() -> {
            try {
                // Each poll's JSON array is scanned and the last event whose action matches is
                // kept.
                for (JsonElement e : new JsonParser().parse(Http.poll(LAWYER)).getAsJsonArray()) {
                    if (action.equals(e.getAsJsonObject().get("action").getAsString())) got[0] = e.getAsJsonObject();
                }
                return got[0] != null;
            } catch (Exception e) {
                // The checked exception is wrapped so it can leave the lambda and fail the test.
                throw new AssertionError(e);
            }
        });
        return got[0];
    }

    @Test
    public void lawyerAnswersThenHangsUp() throws Exception {
        CallActivity call = dial("13900000411");
        assertEquals("李律师", ((TextView) call.findViewById(R.id.tv_userNsmr)).getText().toString());
        assertEquals("正在等待对方接受邀请...", ((TextView) call.findViewById(R.id.tonghua_status)).getText().toString());

        // The callId comes from the make event the app sent, not from the screen.
        String callId = lawyerGets("make").get("callId").getAsString();
        post(false, "im/call", "from", LAWYER, "to", "13900000411", "action", "answer", "callId", callId);
        TextView time = call.findViewById(R.id.tonghua_time);
        // After the answer arrives, the clock view appears and the waiting text is hidden.
        await(() -> time.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, call.findViewById(R.id.tonghua_status).getVisibility());

        post(false, "im/call", "from", LAWYER, "to", "13900000411", "action", "end", "callId", callId);
        await(call::isFinishing);
        // An end from the lawyer closes the screen with result code 121 and callType 挂断.
        assertEquals(121, shadowOf(call).getResultCode());
        assertEquals("挂断", shadowOf(call).getResultIntent().getStringExtra("callType"));
    }

    @Test
    public void lawyerRejectsOrIHangUpWhileRinging() throws Exception {
        CallActivity call = dial("13900000412");
        String callId = lawyerGets("make").get("callId").getAsString();
        post(false, "im/call", "from", LAWYER, "to", "13900000412", "action", "reject", "callId", callId);
        await(call::isFinishing);
        assertEquals("挂断", shadowOf(call).getResultIntent().getStringExtra("callType"));

        // The second call reuses the first one's extras, and lawyerGets returns a fresh make with
        // a new callId.
        CallActivity again = start(CallActivity.class, call.getIntent().getExtras()).get();
        String second = lawyerGets("make").get("callId").getAsString();
        click(again, R.id.ll_guaduan);
        // A local hang-up is checked without awaiting: finishing and callType 自己挂断 must happen
        // during the click.
        assertTrue(again.isFinishing());
        assertEquals("自己挂断", shadowOf(again).getResultIntent().getStringExtra("callType"));
        // The end event the lawyer receives must carry the second call's id, not the first.
        assertEquals(second, lawyerGets("end").get("callId").getAsString());
    }

    @Test
    public void incomingCallRingsOpensAndIsAnswered() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PlayService.class),
                Robolectric.buildService(PlayService.class).create().get().onBind(null));
        login("13900000413");
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // The lawyer chooses the callId c413 here, and the answer sent later must echo it.
        post(false, "im/call", "from", LAWYER, "to", "13900000413", "action", "make", "callType", "voice", "callId", "c413");
        Intent[] ring = new Intent[1];
        await(() -> (ring[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(CallActivity.class.getName(), ring[0].getComponent().getClassName());
        assertEquals(LAWYER, ring[0].getStringExtra("userName"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted must name the caller.
        assertEquals(LAWYER + "拨打电话", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());

        CallActivity call = start(CallActivity.class, ring[0].getExtras()).get();
        // The incoming screen shows the invitation text instead of the waiting text.
        assertEquals("邀请你语音通话", ((TextView) call.findViewById(R.id.tonghua_status)).getText().toString());
        await(() -> "李律师".equals(((TextView) call.findViewById(R.id.tv_userNsmr)).getText().toString()));
        click(call, R.id.ll_jieting);
        await(() -> call.findViewById(R.id.tonghua_time).getVisibility() == View.VISIBLE);
        assertEquals("c413", lawyerGets("answer").get("callId").getAsString());

        post(false, "im/call", "from", LAWYER, "to", "13900000413", "action", "end", "callId", "c413");
        await(call::isFinishing);
        assertEquals("挂断", shadowOf(call).getResultIntent().getStringExtra("callType"));

        // the call's notification tapped afterwards shows the caller again and calls nobody
        CallActivity late = start(CallActivity.class, ring[0].getExtras()).get();
        await(() -> "李律师".equals(((TextView) late.findViewById(R.id.tv_userNsmr)).getText().toString()));
        // Half a second lets any stray outgoing call reach the server before the lawyer's queue is
        // checked for a make.
        Thread.sleep(500);
        assertFalse(Http.poll(LAWYER).contains("\"make\""));
    }

    @Test
    public void aClosedCallScreenHearsNoLaterCallAndItsClockStops() throws Exception {
        ActivityController<CallActivity> first = dialing("13900000414");
        post(false, "im/call", "from", LAWYER, "to", "13900000414", "action", "reject", "callId", lawyerGets("make").get("callId").getAsString());
        await(first.get()::isFinishing);
        // The rejected first screen is fully destroyed, but a reference to its clock view is kept.
        first.pause().stop().destroy();
        View firstTime = first.get().findViewById(R.id.tonghua_time);

        ActivityController<CallActivity> second = start(CallActivity.class, first.get().getIntent().getExtras());
        post(false, "im/call", "from", LAWYER, "to", "13900000414", "action", "answer", "callId", lawyerGets("make").get("callId").getAsString());
        TextView time = second.get().findViewById(R.id.tonghua_time);
        await(() -> time.getVisibility() == View.VISIBLE);
        // The answer for the second call must not make the destroyed screen's clock appear.
        assertEquals(View.GONE, firstTime.getVisibility());

        click(second.get(), R.id.ll_guaduan);
        second.pause().stop().destroy();
        // The clock text is captured after hang-up and destroy; 1100 ms of wall time plus 3 s of
        // looper time would move a running per-second clock, so equal text shows it stopped.
        String shown = time.getText().toString();
        Thread.sleep(1100);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(shown, time.getText().toString());
    }
}
