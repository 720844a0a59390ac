/*
 * Tests the adviser office's team list and a lawyer's card screen against the seeded server. The
 * team test reads rows, opens a member's card and refreshes after changing that member's skills on
 * the server. card opens the card screen for a user id and waits for the name. tab moves the pager
 * to a tab and waits for that fragment's list before reading its first row. The tests check the
 * fields and tab count on the card, that a case row opens the case detail, and what a QZone share
 * writes under the ShareSDKStub log tag.
 */
package com.telvefen.lawyerclient.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quadevan.libary.util.cache.SharedUtils;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.home.AnLiInfoActivity;
import com.telvefen.lawyerclient.activity.home.MyNameCardActivity;
import com.telvefen.lawyerclient.activity.home.TuanDuiChengYuanActivity;

import org.junit.Test;

import lawserver.TestSeed;

import static org.junit.Assert.assertEquals;

/** The adviser office's team, and a lawyer's business card with its tabs. */
public class TeamCardTest extends HomeTest {

    @Test
    public void teamListsMembersWithSkillsAndOpensTheirCards() throws Exception {
        // The team shown is that of the saved adviser office, 101.
        SharedUtils.setParam("officeUserId", "101");
        TuanDuiChengYuanActivity a = start(TuanDuiChengYuanActivity.class, null).get();
        RecyclerView team = a.findViewById(R.id.recycler);
        // row waits for both rows to be laid out, so the count below is already final.
        View second = row(team, 1);
        assertEquals(2, count(team));
        assertEquals("李律师", text(second, R.id.user_name));
        assertEquals("执业律师", text(second, R.id.user_job));
        assertEquals(2, ((ViewGroup) second.findViewById(R.id.tag_flow)).getChildCount());
        click(second);
        // Tapping a member starts the card screen with that member's userId.
        assertEquals("202", started(a, MyNameCardActivity.class).getStringExtra("userId"));

        // 李律师 removes all his fields of practice; a refresh shows none for him
        TestSeed.lawyerSkills(server, "202", "");
        pull(a.findViewById(R.id.refresh), false);
        header(a.findViewById(R.id.refresh), "刷新完成");
        // After the refresh the second row has no skill tags, while the first row keeps its 2.
        assertEquals(0, ((ViewGroup) row(team, 1).findViewById(R.id.tag_flow)).getChildCount());
        assertEquals(2, ((ViewGroup) row(team, 0).findViewById(R.id.tag_flow)).getChildCount());
    }

    /**
     * Waits for a non-empty user name, so the card request has answered before the fields are
     * read.
     */
    private static MyNameCardActivity card(String userId) throws InterruptedException {
        Bundle b = new Bundle();
        b.putString("userId", userId);
        MyNameCardActivity a = start(MyNameCardActivity.class, b).get();
        await(() -> text(a.getWindow().getDecorView(), R.id.user_name).length() > 0);
        return a;
    }

    /** The first row's text of tab i, once the tab has loaded. */
    private static String tab(MyNameCardActivity a, int i, int textId) throws InterruptedException {
        // Moves to tab i, then takes the fragment from the adapter's getItem(i) and waits until it
        // has a view whose list has rows; only then is row 0 read.
        ViewPager pager = a.findViewById(R.id.view_page);
        pager.setCurrentItem(i);
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager.getAdapter();
        await(() -> {
            Fragment f = adapter.getItem(i);
            return f.getView() != null && count(f.getView().findViewById(R.id.recycler)) > 0;
        });
        return text(row(adapter.getItem(i).getView().findViewById(R.id.recycler), 0), textId);
    }

    @Test
    public void cardShowsLawyerTabsForWhatTheyHaveAndCases() throws Exception {
        MyNameCardActivity a = card("201");
        View root = a.getWindow().getDecorView();
        assertEquals("张律师", text(root, R.id.title_text));
        assertEquals("张伟", text(root, R.id.user_name));
        assertEquals("执业年限   |   执业12年", text(root, R.id.tv_nianxian));
        assertEquals("执业律所   |   北京正和律师事务所", text(root, R.id.tv_zhiyelvsuo));
        assertEquals("擅长领域   |   婚姻家庭、房产纠纷", text(root, R.id.tv_lingyu));
        assertEquals("37", text(root, R.id.tv_yuedu));
        // The pager has one tab for each kind of record lawyer 201 has, 4 here, in the order the
        // calls below check.
        assertEquals(4, ((ViewPager) a.findViewById(R.id.view_page)).getAdapter().getCount());
        assertEquals("朝阳区十佳律师", tab(a, 0, R.id.tv_name));
        assertEquals("代理某离婚财产分割案，为当事人争取房产份额", tab(a, 1, R.id.item_name));
        assertEquals("北京市某律师事务所  执业律师", tab(a, 2, R.id.tv_name));
        assertEquals("中国政法大学  法学学士", tab(a, 3, R.id.tv_name));

        // The cases list sits inside ll_anli_parent, apart from the pager, and its first row opens
        // case 401.
        RecyclerView cases = a.findViewById(R.id.ll_anli_parent).findViewById(R.id.recycler);
        click(row(cases, 0));
        assertEquals("401", started(a, AnLiInfoActivity.class).getStringExtra("id"));

        MyNameCardActivity b = card("202");
        // Lawyer 202 has 2 tabs, so the education list is at index 1 instead of 3.
        assertEquals(2, ((ViewPager) b.findViewById(R.id.view_page)).getAdapter().getCount());
        assertEquals("北京大学  法学硕士", tab(b, 1, R.id.tv_name));
    }

    @Test
    public void cardShareCarriesNameAndPosition() throws Exception {
        // Sharing needs a logged-in member, whose saved id goes into the link.
        login("13900000251");
        MyNameCardActivity a = card("203");
        click(a, R.id.re_fenxiang);
        // The log is cleared after the dialog opens and before the QZone click, so get(0) is the
        // share entry.
        org.robolectric.shadows.ShadowLog.clear();
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ll_kongjian));
        String msg = org.robolectric.shadows.ShadowLog.getLogsForTag("ShareSDKStub").get(0).msg;
        // The title is the card's display name followed by the position in square brackets.
        org.junit.Assert.assertTrue(msg, msg.startsWith("share QZone ") && msg.contains(" title=王律师[主任律师] "));
        org.junit.Assert.assertTrue(msg, msg.contains("lawShare/mingpian.html?userId=203&officeUserId="
                + SharedUtils.getParam("officeUserId", "") + "&currentUserId=" + SharedUtils.getParam("id", "")));
    }
}
