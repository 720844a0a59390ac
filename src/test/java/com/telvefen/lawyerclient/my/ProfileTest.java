/*
 * Drives the profile area of the app end to end: the my tab's header, badges, row navigation and
 * share dialog, then editing nickname, sex and birthday, identity-card checking and avatar upload.
 * Each test logs in with its own phone number, and the expected display name carries that number's
 * last four digits, e.g. 13900000302 shows as 用户0302. A child screen is started directly with the
 * extras its parent put in the launch intent, and returnTo hands its result back, so the
 * parent-child round trip runs without a real back stack. Opening a new UserInfoActivity at the
 * end shows whether edits persisted and were not only drawn on screen.
 */
package com.telvefen.lawyerclient.my;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.quadevan.libary.util.cache.SharedUtils;
import com.telvefen.lawyerclient.AppTest;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.MainActivity;
import com.telvefen.lawyerclient.activity.login.LoginActivity;
import com.telvefen.lawyerclient.activity.my.DiZhiGuanLiActivity;
import com.telvefen.lawyerclient.activity.my.EditTextActivity;
import com.telvefen.lawyerclient.activity.my.HuiYuanGuanLiActivity;
import com.telvefen.lawyerclient.activity.my.MypingLunActivity;
import com.telvefen.lawyerclient.activity.my.SetingsActivity;
import com.telvefen.lawyerclient.activity.my.SouCangActivity;
import com.telvefen.lawyerclient.activity.my.ThreeBindActivity;
import com.telvefen.lawyerclient.activity.my.UserHeadShowActivity;
import com.telvefen.lawyerclient.activity.my.UserInfoActivity;
import com.telvefen.lawyerclient.activity.my.YiJianFanKuiActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import static com.telvefen.lawyerclient.my.Screens.bundle;
import static com.telvefen.lawyerclient.my.Screens.dialogView;
import static com.telvefen.lawyerclient.my.Screens.find;
import static com.telvefen.lawyerclient.my.Screens.returnTo;
import static com.telvefen.lawyerclient.my.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    @Test
    public void myTabShowsHeaderAndOpensEachRow() throws Exception {
        // Opens page 4 while logged out; the test expects a toast and a LoginActivity launch
        // instead of the header.
        ActivityController<MainActivity> first = start(MainActivity.class, bundle("page", "4"));
        MainActivity main = first.get();
        await(() -> "请登陆".equals(toast()));
        started(main, LoginActivity.class);

        login("13900000301");
        // back on the tab that sent the user to login: it shows the header and opens its rows
        first.pause().resume();
        // The fragment is looked up by its tag "my"; a different tag would make findFragmentByTag
        // return null and the next line throw.
        View back = main.getSupportFragmentManager().findFragmentByTag("my").getView();
        await(() -> "用户0301".equals(((TextView) back.findViewById(R.id.user_name)).getText().toString()));
        assertEquals(View.VISIBLE, back.findViewById(R.id.re_user_head).getVisibility());
        // This row works from the resumed instance too, not only from a freshly started one.
        click(back.findViewById(R.id.ll_souchang));
        started(main, SouCangActivity.class);

        // A fresh MainActivity loads the header from scratch for the badge and version checks
        // below.
        main = start(MainActivity.class, bundle("page", "4")).get();
        Fragment my = main.getSupportFragmentManager().findFragmentByTag("my");
        View v = my.getView();
        await(() -> "用户0301".equals(((TextView) v.findViewById(R.id.user_name)).getText().toString()));
        // two unread system messages; the server has a newer version than the app
        assertEquals("2", ((TextView) v.findViewById(R.id.tag_count1)).getText().toString());
        // The session tag appears only after an asynchronous check, so it is awaited rather than
        // asserted.
        await(() -> v.findViewById(R.id.main_session_tag).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, v.findViewById(R.id.huiyuan_parent).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.tv_job).getVisibility());

        // rows and screens are parallel arrays: rows[i] must open screens[i], e.g. rows[6]
        // re_huiyuan opens HuiYuanGuanLiActivity, so both must be reordered together.
        int[] rows = {R.id.re_user_head, R.id.ll_dizhi, R.id.ll_pinglun, R.id.ll_souchang, R.id.re_bangding,
                R.id.re_fankui, R.id.re_huiyuan, R.id.re_shezhi};
        Class<?>[] screens = {UserInfoActivity.class, DiZhiGuanLiActivity.class, MypingLunActivity.class, SouCangActivity.class,
                ThreeBindActivity.class, YiJianFanKuiActivity.class, HuiYuanGuanLiActivity.class, SetingsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(v.findViewById(rows[i]));
            // getNextStartedActivity removes the intent it returns, so each click is matched to
            // its own launch; a row that starts nothing yields null and fails on getComponent.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        // Once the rows have been opened, the badge that showed 2 is expected to be hidden.
        assertEquals(View.GONE, v.findViewById(R.id.tag_count1).getVisibility());

        // The first child of view_page opens the share dialog, where the ll_guwen option stays
        // hidden.
        click(((ViewGroup) v.findViewById(R.id.view_page)).getChildAt(0));
        assertEquals(View.GONE, dialogView(R.id.ll_guwen).getVisibility());
        click(dialogView(R.id.ll_qq));
        // The expected share link is built from the officeUserId and id saved at login, with "" if
        // either is missing.
        String link = "lawShare/index.html?officeUserId=" + SharedUtils.getParam("officeUserId", "") + "&currentUserId=" + SharedUtils.getParam("id", "");
        // The share is detected only through log lines under that tag, which must name QQ, the
        // title and the link.
        await(() -> ShadowLog.getLogsForTag("ShareSDKStub").stream().anyMatch(l -> l.msg.startsWith("share QQ ") && l.msg.contains("title=律保保")
                && l.msg.contains(link)));
    }

    @Test
    public void nicknameSexAndBirthdayAreSavedAndShownAgain() throws Exception {
        login("13900000302");
        UserInfoActivity info = start(UserInfoActivity.class, null).get();
        await(() -> "用户0302".equals(text(info, R.id.tv_nicheng)));
        assertEquals("女", text(info, R.id.tv_sex));   // a new member's sex is 0, which the screen's own rule calls 女

        // The nickname editor is launched with type 100 and the current nickname as its starting
        // value.
        click(info, R.id.nicheng);
        Intent toEdit = started(info, EditTextActivity.class);
        assertEquals(100, toEdit.getIntExtra("type", 0));
        assertEquals("用户0302", toEdit.getStringExtra("value"));
        EditTextActivity edit = start(EditTextActivity.class, toEdit.getExtras()).get();
        ((EditText) edit.findViewById(R.id.input)).setText("小王");
        click(edit, R.id.btn_title_right);
        // Saving finishes the editor; returnTo then forwards its result code and intent to
        // UserInfoActivity, which redraws tv_nicheng from it.
        await(edit::isFinishing);
        returnTo(info, toEdit, edit);
        assertEquals("小王", text(info, R.id.tv_nicheng));

        click(info, R.id.re_sex);
        // Choosing ios_sex_1 flips the shown sex from 女 to 男 once the server confirms.
        click(dialogView(R.id.ios_sex_1));
        await(() -> "修改成功".equals(toast()));
        assertEquals("男", text(info, R.id.tv_sex));

        click(info, R.id.re_shengri);
        Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        NumberPicker year = find((ViewGroup) picker.getWindow().getDecorView(), null, NumberPicker.class);
        // NumberPicker.setValue does not call the change listener, so the listener is read from
        // the private field and invoked with 1990 as the new year.
        NumberPicker.OnValueChangeListener l = ReflectionHelpers.getField(year, "mOnValueChangeListener");
        l.onValueChange(year, year.getValue(), 1990);
        // The confirm button is found by its text 确定 anywhere under the dialog's decor view.
        click(find((ViewGroup) picker.getWindow().getDecorView(), "确定", TextView.class));
        String birthday = text(info, R.id.tv_shengri);
        // Only the year is checked; month and day are whatever the picker held.
        assertTrue(birthday, birthday.startsWith("1990-"));
        // Clearing toasts drops the earlier 修改成功 from the sex change, so the await below can pass
        // only on a new one.
        ShadowToast.reset();
        await(() -> "修改成功".equals(toast()));

        // A new UserInfoActivity loads from the server, so all three values must have been saved
        // there.
        UserInfoActivity again = start(UserInfoActivity.class, null).get();
        await(() -> "小王".equals(text(again, R.id.tv_nicheng)));
        assertEquals("男", text(again, R.id.tv_sex));
        assertEquals(birthday, text(again, R.id.tv_shengri));
    }

    @Test
    public void idCardMustMatchTheRuleBeforeItIsSaved() throws Exception {
        login("13900000303");
        // The placeholder value "--" is expected to show as an empty field.
        Bundle b = bundle("value", "--");
        b.putInt("type", 102);
        EditTextActivity edit = start(EditTextActivity.class, b).get();
        EditText input = edit.findViewById(R.id.input);
        assertEquals("", input.getText().toString());
        // Seventeen characters (6 + 8 + 3) is rejected with a toast and the editor stays open.
        input.setText("11010519900101123");
        click(edit, R.id.btn_title_right);
        assertEquals("身份证号不合法", toast());
        // The same digits plus a final X make eighteen characters and are accepted.
        input.setText("11010519900101123X");
        click(edit, R.id.btn_title_right);
        await(edit::isFinishing);
        // The result code equals the type the editor was started with, 102.
        assertEquals(102, shadowOf(edit).getResultCode());
        UserInfoActivity info = start(UserInfoActivity.class, null).get();
        await(() -> "11010519900101123X".equals(text(info, R.id.tv_user_nmber)));
    }

    @Test
    public void avatarFromGalleryIsUploadedAndShownOnTheMyTab() throws Exception {
        login("13900000304");
        // A 64×64 PNG is written to the public Pictures directory so the gallery choice has an
        // image to pick.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "me.png"))) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UserInfoActivity info = start(UserInfoActivity.class, null).get();
        await(() -> "用户0304".equals(text(info, R.id.tv_nicheng)));
        click(info, R.id.head_img);
        Intent toHead = started(info, UserHeadShowActivity.class);
        UserHeadShowActivity head = start(UserHeadShowActivity.class, toHead.getExtras()).get();
        click(head, R.id.btn_title_right);
        // The xuanze option in the dialog picks from the gallery; the upload then finishes the
        // screen.
        click(dialogView(R.id.xuanze));
        await(head::isFinishing);
        assertEquals("头像上传成功", toast());
        String url = shadowOf(head).getResultIntent().getStringExtra("headImag");
        String path = (String) SharedUtils.getParam("headImg", "");
        // The saved path is relative; the URL returned to the parent is BASE plus that path.
        assertTrue(path, path.startsWith("upload/head/"));
        assertEquals(BASE + path, url);
        // A plain GET of that URL must return 200, proving the uploaded file is actually served.
        assertEquals(200, new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute().code());
    }
}
