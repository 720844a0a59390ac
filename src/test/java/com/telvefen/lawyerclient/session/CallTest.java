package com.telvefen.lawyerclient.session;

import android.content.ComponentName;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.telvefen.lawyerclient.AppTest;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.session.CallActivity;
import com.telvefen.lawyerclient.service.PlayService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Outgoing voice call to a lawyer, who answers and hangs up through the server's im/call. */
public class CallTest extends AppTest {
    static final String LAWYER = "13800000002";

    @Test
    public void lawyerAnswersThenHangsUp() throws Exception {
        // the ring-tone service binds and its tones decode as on a device
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PlayService.class),
                Robolectric.buildService(PlayService.class).create().get().onBind(null));
        login("13900000411");
        Bundle b = new Bundle();
        b.putString("userName", LAWYER);
        b.putString("remark", "李律师");
        b.putInt("pageType", 1);
        CallActivity call = start(CallActivity.class, b).get();
        assertEquals("李律师", ((TextView) call.findViewById(R.id.tv_userNsmr)).getText().toString());
        assertEquals("正在等待对方接受邀请...", ((TextView) call.findViewById(R.id.tonghua_status)).getText().toString());

        String[] callId = new String[1];
        await(() -> {
            try {
                JsonArray events = new JsonParser().parse(Http.poll(LAWYER)).getAsJsonArray();
                if (events.size() > 0) callId[0] = events.get(0).getAsJsonObject().get("callId").getAsString();
                return callId[0] != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        Http.post(false, "im/call", "from", LAWYER, "to", "13900000411", "action", "answer", "callId", callId[0]);
        TextView time = call.findViewById(R.id.tonghua_time);
        await(() -> time.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, call.findViewById(R.id.tonghua_status).getVisibility());

        Http.post(false, "im/call", "from", LAWYER, "to", "13900000411", "action", "end", "callId", callId[0]);
        await(call::isFinishing);
        assertEquals(121, shadowOf(call).getResultCode());
        assertEquals("挂断", shadowOf(call).getResultIntent().getStringExtra("callType"));
    }
}
