/*
 * Covers the chat screen with a lawyer: history, text and voice messages, picked and received
 * images with the viewer, the VIP-only report action and the phone button. open logs in and starts
 * SessionActivity with the lawyer's username, display remarks and VIP label. rows turns the
 * adapter into a list of row texts, with a marker for image rows, and most tests await changes in
 * that list. Messages the app sends are confirmed by polling the lawyer's queue through Http, and
 * the lawyer's side is produced with Http.lawyerSays or by posting to the server.
 */
package com.telvefen.lawyerclient.session;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvefen.lawyerclient.AppTest;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.my.HuiYuanGuanLiActivity;
import com.telvefen.lawyerclient.activity.session.PlayVideoOrImagActivity;
import com.telvefen.lawyerclient.activity.session.SessionActivity;
import com.telvefen.lawyerclient.activity.session.fragment.ChartFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat with a lawyer (SessionActivity + ChartFragment on the chat SDK's stand-in). */
public class ChatTest extends AppTest {
    /**
     * A different lawyer account from the one CallTest uses.
     */
    static final String LAWYER = "13800000001";

    private SessionActivity open(String phone) throws Exception {
        login(phone);
        Bundle b = new Bundle();
        b.putString("username", LAWYER);
        b.putString("remarks", "张律师");
        b.putString("vipname", "非会员");
        // The remarks extra is what the title bar shows.
        return start(SessionActivity.class, b).get();
    }

    /** What each message row shows: its text, or [图片] for an image row. */
    static List<String> rows(SessionActivity a) {
        ListView list = a.findViewById(R.id.ease_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh through getView with no recycled view, so all messages are
            // read, not only those laid out on screen.
            View row = list.getAdapter().getView(i, null, list);
            // An image row is told apart by its visible ease_image, whatever its content text
            // holds.
            out.add(row.findViewById(R.id.ease_image).getVisibility() == View.VISIBLE ? "[图片]"
                    : ((TextView) row.findViewById(R.id.ease_content)).getText().toString());
        }
        return out;
    }

    private static void menu(SessionActivity a, int position) {
        GridView grid = a.findViewById(R.id.ease_extend_menu);
        // Clicks a cell of the extend menu by position, as the tests use 0 for photos and 3 for
        // reports.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void historyShowsThenTextGoesToLawyerAndReplyArrives() throws Exception {
        Http.lawyerSays(LAWYER, "13900000401", "您好，我是张律师");
        Http.poll("13900000401");   // the live copy is gone: only the message log can show it now
        SessionActivity a = open("13900000401");
        assertEquals("张律师", ((TextView) a.findViewById(R.id.ease_title)).getText().toString());
        await(() -> rows(a).contains("您好，我是张律师"));

        ((EditText) a.findViewById(R.id.ease_edit_text)).setText("房屋租赁合同纠纷");
        click(a, R.id.ease_btn_send);
        await(() -> rows(a).contains("房屋租赁合同纠纷"));
        // The text must also reach the lawyer's queue, not only the local list.
        assertTrue(Http.poll(LAWYER).contains("房屋租赁合同纠纷"));

        Http.lawyerSays(LAWYER, "13900000401", "请把合同拍照发我");
        await(() -> rows(a).contains("请把合同拍照发我"));

        // a log whose first entry is of a kind the screen does not rebuild (a location): the rest still shows
        JsonArray log = new JsonArray();
        // Each body is a JSON string inside the entry, not a nested object; the location entry
        // comes first, ahead of the text.
        log.add(logEntry("m-loc", "{\"type\":\"loc\",\"addr\":\"北京市朝阳区\",\"lat\":\"39.9\",\"lng\":\"116.4\"}"));
        log.add(logEntry("m-txt", "{\"type\":\"txt\",\"msg\":\"我在朝阳区\"}"));
        JsonObject reply = new JsonObject();
        reply.addProperty("resultState", "1");
        reply.add("data", new JsonObject());
        reply.getAsJsonObject("data").add("list", log);
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // The reply is fed straight to every ChartFragment, as if the server had returned this
            // log.
            if (f instanceof ChartFragment) ((ChartFragment) f).backData(reply.toString(), 1);
        }
        await(() -> rows(a).contains("我在朝阳区"));
    }

    /** One entry of the server's message log, from the lawyer, with its body as the JSON text the log holds. */
    private static JsonObject logEntry(String id, String body) {
        JsonObject e = new JsonObject();
        e.addProperty("body", body);
        e.addProperty("to", "13900000401");
        e.addProperty("from", LAWYER);
        e.addProperty("msgId", id);
        // The timestamp is sent as a string of the current epoch milliseconds.
        e.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
        return e;
    }

    /** A finger held on the view for ms (the recorder times it by the wall clock), then lifted. */
    private static void hold(View v, long ms) throws InterruptedException {
        long t = android.os.SystemClock.uptimeMillis();
        // Down and up share a down time of t, and the up event is stamped t + ms.
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        Thread.sleep(ms);
        // The main looper is idled for the same span so callbacks posted during the hold run
        // before the finger lifts.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + ms, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void heldSpeakButtonSendsAVoiceMessageAndAShortPressSendsNothing() throws Exception {
        SessionActivity a = open("13900000407");
        click(a, R.id.ease_btn_voice);
        View speak = a.findViewById(R.id.ease_btn_speak);
        assertTrue(speak.isShown());
        // 500 ms is rejected with the too-short toast and must send nothing.
        hold(speak, 500);
        assertEquals("录音时间太短", toast());
        hold(speak, 2200);
        // A 2200 ms hold gives a length of 2, so the only row is the voice label for 2 seconds.
        await(() -> rows(a).equals(java.util.Collections.singletonList(a.getString(R.string.ease_voice_label, 2))));
        // Polled text accumulates across polls so the checks below see everything the lawyer
        // received.
        StringBuilder polled = new StringBuilder();
        await(() -> {
            try {
                return polled.append(Http.poll(LAWYER)).indexOf("\"type\":\"VOICE\"") >= 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        String lawyer = polled.toString();
        // The length the lawyer receives is 2, matching the label.
        assertTrue(lawyer, lawyer.contains("\"length\":2"));
        // Splitting on the message marker and subtracting one counts messages, e.g. one marker
        // gives two parts, so exactly one was sent and the short press added none.
        assertEquals(1, lawyer.split("\"kind\":\"message\"").length - 1);
    }

    @Test
    public void pickedImageIsSentAndOpensInTheViewer() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // A small file named hetong.png is placed in Pictures for the chooser to pick.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "hetong.png"))) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        SessionActivity a = open("13900000402");
        menu(a, 0);   // 照片
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        android.app.AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the first entry in the chooser's list, then confirms with the positive button.
        chooser.getListView().performItemClick(chooser.getListView().getChildAt(0), 0, 0);
        click(chooser.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        await(() -> rows(a).contains("[图片]"));
        // The lawyer's queue must hold an upload/im/ path, showing the file was uploaded before
        // sending.
        await(() -> {
            try {
                return Http.poll(LAWYER).contains("upload/im/");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        ListView list = a.findViewById(R.id.ease_list);
        // Waits until the list is laid out from the top so child 0 is the first message.
        await(() -> list.getChildCount() > 0 && list.getFirstVisiblePosition() == 0);
        click(list.getChildAt(0).findViewById(R.id.ease_bubble));
        Intent[] viewerBox = new Intent[1];
        await(() -> (viewerBox[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        Intent viewer = viewerBox[0];
        assertEquals(PlayVideoOrImagActivity.class.getName(), viewer.getComponent().getClassName());
        Bundle mess = viewer.getBundleExtra("mess");
        // The viewer receives a list of one picture and, as current, the local path of the picked
        // file.
        assertEquals(1, mess.getStringArrayList("chatList").size());
        assertTrue(mess.getString("current").endsWith("hetong.png"));
        PlayVideoOrImagActivity shown = start(PlayVideoOrImagActivity.class, viewer.getExtras()).get();
        android.support.v4.view.ViewPager pager = shown.findViewById(R.id.view_page);
        assertEquals(1, pager.getAdapter().getCount());

        // opened with no list of the chat's pictures and videos: it says so and closes
        Bundle noList = new Bundle();
        noList.putString("current", mess.getString("current"));
        Bundle extras = new Bundle();
        extras.putBundle("mess", noList);
        // Without chatList the viewer is expected to finish during start-up and show the toast.
        PlayVideoOrImagActivity empty = start(PlayVideoOrImagActivity.class, extras).get();
        assertTrue(empty.isFinishing());
        assertEquals("无法查看图片或者视频", toast());
    }

    @Test
    public void lawyersImageFromTheLogShowsAndOpensByItsUrl() throws Exception {
        String url = BASE + "upload/broadcast/601.png";
        // The lawyer's image message refers to a file already on the server through remoteUrl.
        post(false, "im/send", "msg", "{\"from\":\"" + LAWYER + "\",\"to\":\"13900000406\",\"type\":\"IMAGE\","
                + "\"body\":{\"remoteUrl\":\"" + url + "\",\"fileName\":\"601.png\"}}");
        // Same log-only setup as the first test, here for an image.
        Http.poll("13900000406");
        SessionActivity a = open("13900000406");
        await(() -> rows(a).contains("[图片]"));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        ListView list = a.findViewById(R.id.ease_list);
        await(() -> list.getChildCount() > 0 && list.getFirstVisiblePosition() == 0);
        click(list.getChildAt(0).findViewById(R.id.ease_bubble));
        Intent[] viewer = new Intent[1];
        await(() -> (viewer[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // A received image opens by its remote URL rather than by a local file.
        assertEquals(url, viewer[0].getBundleExtra("mess").getString("current"));
    }

    @Test
    public void reportNeedsVipThenUpsellOpensMembership() throws Exception {
        SessionActivity a = open("13900000403");
        menu(a, 3);   // 报案
        // Waits until the latest dialog is the one with a confirm button.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.confirm) != null);
        Dialog upsell = ShadowDialog.getLatestDialog();
        // Without VIP the report action shows an upsell, and confirming opens membership
        // management.
        assertEquals("会员特权建议购买！", ((TextView) upsell.findViewById(R.id.message_content)).getText().toString());
        click(upsell.findViewById(R.id.confirm));
        started(a, HuiYuanGuanLiActivity.class);
    }

    @Test
    public void reportAsVipSendsTheOfferIntoTheChat() throws Exception {
        login("13900000404");
        // Buying VIP and marking the order paid on the server makes this member a VIP before the
        // chat opens.
        JsonObject order = post(true, "app/vipLogApi/auth/buyVip.app", "vipId", "801", "payWay", "alipay");
        assertTrue(server.markVipPaid(order.getAsJsonObject("data").get("vipLogId").getAsString()));
        Bundle b = new Bundle();
        b.putString("username", LAWYER);
        // Only the username extra is given here, with no remarks or VIP label.
        SessionActivity a = start(SessionActivity.class, b).get();
        menu(a, 3);
        await(() -> "报案成功".equals(toast()));
        // A successful report also puts a fixed request message into the chat.
        await(() -> rows(a).contains("我已提交报案申请，请张律师尽快与我联系。"));
    }

    @Test
    public void phoneButtonRecordsTheConsultAndDialsTheLawyer() throws Exception {
        SessionActivity a = open("13900000405");
        // The right title-bar button dials the lawyer's number with ACTION_DIAL.
        click(a, R.id.ease_right_layout);
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + LAWYER, dial.getDataString());
        await(() -> {
            try {
                // The consult record is written asynchronously, so the member's consult log is
                // polled until a phone consult shows up.
                return post(true, "app/consultLogApi/auth/findConsultLogByUserList.app", "pageIndex", "1", "pageSize", "10")
                        .toString().contains("\"consultWay\":\"phone\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
