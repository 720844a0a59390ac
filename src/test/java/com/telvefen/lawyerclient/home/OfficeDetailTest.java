/*
 * Drives the office detail screen under Robolectric against the seeded test server. open starts
 * the screen for an office user id, waits until its name has loaded and drops earlier started
 * activities; share clicks the share button and takes the newest dialog. The tests check what the
 * detail lists, that a guest gets the login prompt and LoginActivity, and what happens after
 * login. After login, a share is written under the ShareSDKStub log tag with a link built from
 * saved ids, and the adviser choice is stored both locally and by the server.
 */
package com.telvefen.lawyerclient.home;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quadevan.libary.util.cache.SharedUtils;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.MainActivity;
import com.telvefen.lawyerclient.activity.home.LvSuoInfoActivity;
import com.telvefen.lawyerclient.activity.login.LoginActivity;

import org.junit.Test;

import lawserver.TestSeed;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The office detail: what it shows, sharing it, and making it the adviser. */
public class OfficeDetailTest extends HomeTest {

    /**
     * The guwen extra is only put when non-null. Waiting for a non-empty name makes sure the
     * detail request has answered before any assertion. forgetStarted drops launches made while
     * loading, so a later started() sees only the click under test.
     */
    private static LvSuoInfoActivity open(String officeUserId, String guwen) throws InterruptedException {
        Bundle b = new Bundle();
        b.putString("officeUserId", officeUserId);
        if (guwen != null) b.putString("guwen", guwen);
        LvSuoInfoActivity a = start(LvSuoInfoActivity.class, b).get();
        await(() -> text(a.getWindow().getDecorView(), R.id.tv_name).length() > 0);
        forgetStarted(a);
        return a;
    }

    /**
     * Returns whatever dialog was shown last, so this relies on the share click opening its dialog
     * at once; callers then read the option views from it.
     */
    private static Dialog share(LvSuoInfoActivity a) {
        click(a, R.id.re_fenxiang);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void detailShowsOfficeBusinessHonoursAndTeam() throws Exception {
        // A third honour with no pictures makes the honour list three rows long, with the third
        // row's nested picture list empty.
        TestSeed.honourWithoutPictures(server, "101", "朝阳区人民调解先进集体");
        // Passing guwen opens the screen as the current adviser, which is why the share dialog
        // below hides the adviser option.
        LvSuoInfoActivity a = open("101", "guwen");
        View root = a.getWindow().getDecorView();
        assertEquals("北京正和律师事务所", text(root, R.id.tv_name));
        assertEquals("北京正和律师事务所", text(root, R.id.title_text));
        assertEquals(3, ((ViewGroup) a.findViewById(R.id.tag_layout)).getChildCount());
        RecyclerView honours = a.findViewById(R.id.rongyu_recycler);
        assertEquals("北京市优秀律师事务所", text(row(honours, 0), R.id.tv_name));
        assertEquals(3, count(honours));
        assertEquals("朝阳区人民调解先进集体", text(row(honours, 2), R.id.tv_name));
        assertEquals(0, count(row(honours, 2).findViewById(R.id.recycler)));
        assertEquals(2, count(a.findViewById(R.id.hezuo_recycler)));
        // the current adviser offers no "set as adviser"
        assertEquals(View.GONE, share(a).findViewById(R.id.ll_guwen).getVisibility());
    }

    @Test
    public void sharingNeedsLoginThenGoesToTheShareSdk() throws Exception {
        // With nobody logged in, both the share action and the adviser action show the login
        // prompt and start LoginActivity instead of acting.
        LvSuoInfoActivity guest = open("102", null);
        click(share(guest).findViewById(R.id.ll_wechat));
        assertEquals("请登陆", toast());
        started(guest, LoginActivity.class);

        login("13900000221");
        LvSuoInfoActivity a = open("102", null);
        // Clearing the log before the click makes get(0) the entry for this QQ share and not an
        // earlier one.
        ShadowLog.clear();
        click(share(a).findViewById(R.id.ll_qq));
        ShadowLog.LogItem shared = ShadowLog.getLogsForTag("ShareSDKStub").get(0);
        assertTrue(shared.msg, shared.msg.startsWith("share QQ "));
        assertTrue(shared.msg, shared.msg.contains("title=北京海淀明德律师事务所"));
        String me = (String) SharedUtils.getParam("id", "");
        assertTrue(!me.isEmpty());
        // The link carries the shown office as userId, the saved adviser as officeUserId and the
        // saved member id; the trailing space marks where the link ends inside the log message.
        assertTrue(shared.msg, shared.msg.contains("lawShare/lawDetails.html?userId=102&officeUserId="
                + SharedUtils.getParam("officeUserId", "") + "&currentUserId=" + me + " "));
    }

    @Test
    public void makingItTheAdviserIsKeptByTheServer() throws Exception {
        LvSuoInfoActivity a = open("102", null);
        click(share(a).findViewById(R.id.ll_guwen));   // a guest logs in first, then comes back to this screen
        assertEquals("请登陆", toast());
        started(a, LoginActivity.class);
        login("13900000222");
        // The same screen instance is used after login, and the reopened share dialog now shows
        // the adviser option.
        Dialog d = share(a);
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_guwen).getVisibility());
        click(d.findViewById(R.id.ll_guwen));
        // dialogWith finds the success message even if it opened over the share dialog; confirming
        // it starts MainActivity.
        click(dialogWith(R.id.message_content, "顾问设置成功！").findViewById(R.id.confirm));
        started(a, MainActivity.class);
        // The choice is saved as officeUserId 102 with officeId 2, and the member's home call on
        // the server also reports 102, so it outlives local storage.
        assertEquals("102", SharedUtils.getParam("officeUserId", ""));
        assertEquals("2", SharedUtils.getParam("officeId", ""));
        assertEquals("102", member("app/user/findUserHome.app?lat=39.9087&lon=116.3975")
                .getAsJsonObject("data").getAsJsonObject("officeMap").get("officeUserId").getAsString());
    }
}
