/*
 * Robolectric tests for the account screens: addresses, third-party bindings, feedback, settings
 * and logout. Each test logs in its own user, prepares server state through post, starts the
 * screen and drives it with clicks. It then checks labels, toasts, dialogs and the Intents the
 * screen starts. Several tests also query the server afterwards, so a change must hold there and
 * not only on screen.
 */
package com.telvefen.lawyerclient.my;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quadevan.libary.util.cache.SharedUtils;
import com.telvefen.lawyerclient.AppTest;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.login.LoginActivity;
import com.telvefen.lawyerclient.activity.map.LocationActivity;
import com.telvefen.lawyerclient.activity.my.DiZhiGuanLiActivity;
import com.telvefen.lawyerclient.activity.my.SetingsActivity;
import com.telvefen.lawyerclient.activity.my.ThreeBindActivity;
import com.telvefen.lawyerclient.activity.my.YiJianFanKuiActivity;
import com.telvefen.lawyerclient.activity.web.WebActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static com.telvefen.lawyerclient.my.Screens.bundle;
import static com.telvefen.lawyerclient.my.Screens.dialogView;
import static com.telvefen.lawyerclient.my.Screens.find;
import static com.telvefen.lawyerclient.my.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    /**
     * Searches the whole window of the latest dialog, from its decor view, for a TextView matching
     * s through Screens.find. Callers treat a non-null result as the text being shown.
     */
    private static View dialogText(String s) {
        Dialog d = ShadowDialog.getLatestDialog();
        return find((ViewGroup) d.getWindow().getDecorView(), s, TextView.class);
    }

    /**
     * Only a home address is saved before the screen starts. That is why the company building
     * label starts hidden, and why the company row must open the map with type company and no id.
     */
    @Test
    public void addressesShowAndOpenTheMapWithTheSavedPlace() throws Exception {
        login("13900000331");
        post(true, "app/userAttorneyApi/auth/changeAddress.app", "type", "home", "address", "建国路88号", "city", "北京市朝阳区",
                "lat", "39.9087", "lon", "116.4605", "polis", "北京市");
        DiZhiGuanLiActivity a = start(DiZhiGuanLiActivity.class, null).get();
        await(() -> "建国路88号".equals(text(a, R.id.tv_jia_dizhi)));
        assertEquals("北京市朝阳区", text(a, R.id.tv_jia_loupan));
        assertEquals(View.GONE, a.findViewById(R.id.tv_gong_loupan).getVisibility());

        click(a, R.id.re_jiating);
        Intent map = started(a, LocationActivity.class);
        assertEquals("home", map.getStringExtra("type"));
        assertEquals("modify", map.getStringExtra("pageType"));
        assertEquals("39.9087", map.getStringExtra("lat"));
        assertEquals("116.4605", map.getStringExtra("lon"));
        assertEquals("北京市朝阳区", map.getStringExtra("seachKey"));
        // The id comes from the saved home record, so it must be present here, unlike in the
        // company case below.
        assertFalse(map.getStringExtra("id").isEmpty());

        click(a, R.id.re_gongsi);
        map = started(a, LocationActivity.class);
        assertEquals("company", map.getStringExtra("type"));
        assertEquals(null, map.getStringExtra("id"));
        // the map screen saved the company address and answers with it
        post(true, "app/userAttorneyApi/auth/changeAddress.app", "type", "company", "address", "中关村大街1号", "city", "北京市海淀区",
                "lat", "39.98", "lon", "116.31", "polis", "北京市");
        Intent back = new Intent().putExtras(bundle("building", "海淀大厦", "address", "中关村大街1号", "lat", "39.98", "lng", "116.31"));
        // Delivered as the map screen's answer to the started Intent, with 180 as the result code.
        // The building from the answer must show at once, and then give way to the city once the
        // screen has reloaded.
        shadowOf(a).receiveResult(map, 180, back);
        assertEquals("海淀大厦", text(a, R.id.tv_gong_loupan));
        await(() -> "北京市海淀区".equals(text(a, R.id.tv_gong_loupan)));
        assertEquals("中关村大街1号", text(a, R.id.tv_gong_dizhi));
    }

    /**
     * Both rows start unbound, and each click binds its row. A click on a row that is already
     * bound only shows the already-bound toast. A freshly started screen must show both rows bound
     * again, so the state outlives the first screen. The tv_wechat row is never clicked and stays
     * unbound.
     */
    @Test
    public void qqAndAlipayBindingsAreShownBound() throws Exception {
        login("13900000332");
        ThreeBindActivity a = start(ThreeBindActivity.class, null).get();
        await(() -> "未绑定".equals(text(a, R.id.tv_qq)));
        assertEquals("未绑定", text(a, R.id.tv_ali));
        click(a, R.id.re_qq);
        await(() -> "已绑定".equals(text(a, R.id.tv_qq)));
        click(a, R.id.re_zhifubao);
        await(() -> "已绑定".equals(text(a, R.id.tv_ali)));
        assertEquals("未绑定", text(a, R.id.tv_wechat));
        click(a, R.id.re_qq);
        assertEquals("当前账号已经绑定", toast());
        ThreeBindActivity again = start(ThreeBindActivity.class, null).get();
        await(() -> "已绑定".equals(text(again, R.id.tv_qq)) && "已绑定".equals(text(again, R.id.tv_ali)));
    }

    /**
     * Submitting with no text must keep the screen open and show the empty-content toast. After
     * text is set, the screen must finish, and only then is the success toast checked.
     */
    @Test
    public void feedbackIsSentAndTheScreenCloses() throws Exception {
        login("13900000333");
        YiJianFanKuiActivity a = start(YiJianFanKuiActivity.class, null).get();
        click(a, R.id.btn_title_right2);
        assertEquals("内容不能为空", toast());
        ((EditText) a.findViewById(R.id.et_content)).setText("希望增加夜间咨询");
        click(a, R.id.btn_title_right2);
        await(a::isFinishing);
        assertEquals("提交成功", toast());
    }

    @Test
    public void settingsShowCacheHotlinePagesAndUpdate() throws Exception {
        login("13900000334");
        // A 2048-byte file in the external scys folder exists before the screen starts, which
        // gives the cache label something to count. Only the label's leading 2 is checked.
        // Clearing the cache must then delete the file and change the label.
        File dir = new File(Environment.getExternalStorageDirectory(), "scys");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "head.jpg"))) {
            out.write(new byte[2048]);
        }
        SetingsActivity a = start(SetingsActivity.class, null).get();
        String full = text(a, R.id.tv_huanchun);
        assertTrue(full, full.startsWith("2"));
        // The version row is tapped only once imag_upload has become visible.
        await(() -> a.findViewById(R.id.imag_upload).getVisibility() == View.VISIBLE);

        click(a, R.id.re_huancun);
        click(dialogView(R.id.confirm));
        assertFalse(new File(dir, "head.jpg").exists());
        assertFalse(full.equals(text(a, R.id.tv_huanchun)));

        click(a, R.id.re_kefu);
        await(() -> dialogText("400-800-1234") != null);

        click(a, R.id.re_fuwutiaoguan);
        assertEquals("服务条款", started(a, WebActivity.class).getStringExtra("pageType"));
        click(a, R.id.re_ruanjianxinxi);
        assertEquals("软件信息", started(a, WebActivity.class).getStringExtra("pageType"));

        // Confirming the 1.2.0 upgrade must start an ACTION_VIEW Intent with the APK MIME type,
        // and its URI must end in that version's file name.
        click(a, R.id.re_banben);
        await(() -> dialogText("是否升级到1.2.0版本？") != null);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        await(() -> shadowOf(a).peekNextStartedActivity() != null && Intent.ACTION_VIEW.equals(shadowOf(a).peekNextStartedActivity().getAction()));
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("/lawyerclient-1.2.0.apk"));
        // The downloaded file is looked for in the external cache dir when the context has one,
        // and otherwise in the internal cache dir.
        File apk = new File(a.getExternalCacheDir() != null ? a.getExternalCacheDir() : a.getCacheDir(), "lawyerclient-1.2.0.apk");
        // ISO-8859-1 maps each byte to exactly one char, so the first two bytes can be compared as
        // text. APK files are ZIP archives, and ZIP files begin with PK.
        assertEquals("PK", new String(java.nio.file.Files.readAllBytes(apk.toPath()), "ISO-8859-1").substring(0, 2));
    }

    /**
     * The cache dialog is cancelled first, so that the exit dialog read next is a fresh one.
     * Logout must finish the screen, open login, clear token and set exit_app to exit.
     */
    @Test
    public void logoutEndsTheSessionAndOpensLogin() throws Exception {
        login("13900000335");
        String token = (String) SharedUtils.getParam("token", "");
        SetingsActivity a = start(SetingsActivity.class, null).get();
        click(a, R.id.re_huancun);
        click(dialogView(R.id.cance));
        click(a, R.id.tv_exit);
        assertEquals("是否要退出登录", text(dialogView(R.id.message_content), R.id.message_content));
        click(dialogView(R.id.confirm));
        await(a::isFinishing);
        assertEquals("注销成功", toast());
        started(a, LoginActivity.class);
        assertEquals("", SharedUtils.getParam("token", ""));
        assertEquals("exit", SharedUtils.getParam("exit_app", ""));
        // The old token is put back, and an authenticated call must then answer 401. This shows
        // the session ended on the server as well as on the device.
        SharedUtils.setParam("token", token);
        assertEquals("401", post(true, "app/user/auth/findUserMy.app").get("resultState").getAsString());
    }
}
