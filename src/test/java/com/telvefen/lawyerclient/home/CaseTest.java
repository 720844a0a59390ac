/*
 * Covers the office case list, whose ViewPager has one tab per case type, and the case detail
 * screen. page selects a tab and returns its recycler once rows arrive; detail opens a case and
 * waits for its title. Office 101 is set through SharedUtils before the list screen starts.
 * TestSeed adds cases to test paging, the image-rule layouts and a tab that the pager builds
 * again.
 */
package com.telvefen.lawyerclient.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quadevan.libary.util.cache.SharedUtils;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.home.AnLiInfoActivity;
import com.telvefen.lawyerclient.activity.home.LvsuoAnLiActivity;

import org.junit.Test;

import lawserver.TestSeed;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The adviser office's cases by type, and a case's detail. */
public class CaseTest extends HomeTest {

    /**
     * Waits until the pager has more than i pages, selects page i, and waits until that page's
     * fragment shows at least one row; then it returns that page's recycler.
     */
    private static RecyclerView page(LvsuoAnLiActivity a, int i) throws InterruptedException {
        ViewPager pager = a.findViewById(R.id.view_page);
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > i);
        pager.setCurrentItem(i);
        await(() -> {
            Fragment f = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i);
            return f.getView() != null && count(f.getView().findViewById(R.id.recycler)) > 0;
        });
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i).getView().findViewById(R.id.recycler);
    }

    @Test
    public void casesAreSplitIntoTabsByType() throws Exception {
        // Office 101 has one case of each of two types, so there are two tabs with one row each.
        // The first row opens case 401.
        SharedUtils.setParam("officeUserId", "101");
        LvsuoAnLiActivity a = start(LvsuoAnLiActivity.class, null).get();
        RecyclerView marriage = page(a, 0);
        assertEquals(2, ((ViewPager) a.findViewById(R.id.view_page)).getAdapter().getCount());
        View r = row(marriage, 0);
        assertEquals("夫妻共同房产分割纠纷案", text(r, R.id.title_two));
        assertEquals("类型：婚姻家庭", text(r, R.id.type_two));
        assertEquals(1, count(marriage));
        click(r);
        assertEquals("401", started(a, AnLiInfoActivity.class).getStringExtra("id"));

        // the one case of this type is all there is: loading more adds nothing
        View tab = ((FragmentStatePagerAdapter) ((ViewPager) a.findViewById(R.id.view_page)).getAdapter()).getItem(0).getView();
        // The wait ends on either more rows or the no-more-data toast, so the count check that
        // follows catches a load that adds rows.
        pull(tab.findViewById(R.id.refresh), true);
        await(() -> count(marriage) > 1 || "没有更多数据了".equals(toast()));
        assertEquals(1, count(marriage));

        RecyclerView contract = page(a, 1);
        assertEquals("装修合同违约金纠纷案", text(row(contract, 0), R.id.title_three));
        assertEquals(1, count(contract));
    }

    /**
     * Opens the case screen for id and waits until the title, looked up through the window's decor
     * view, is filled from the server.
     */
    private static AnLiInfoActivity detail(String id) throws InterruptedException {
        Bundle b = new Bundle();
        b.putString("id", id);
        AnLiInfoActivity a = start(AnLiInfoActivity.class, b).get();
        await(() -> text(a.getWindow().getDecorView(), R.id.article_name).length() > 0);
        return a;
    }

    @Test
    public void caseDetailShowsTheCaseAndCountsTheView() throws Exception {
        AnLiInfoActivity a = detail("401");
        View root = a.getWindow().getDecorView();
        assertEquals("夫妻共同房产分割纠纷案", text(root, R.id.article_name));
        assertEquals("类型：婚姻家庭", text(root, R.id.tv_type));
        assertEquals("裁判时间：2022-08-10", text(root, R.id.tv_time));
        assertEquals("法院名称：北京市朝阳区人民法院", text(root, R.id.tv_biaoti));
        RecyclerView lawyers = a.findViewById(R.id.recycler);
        assertEquals("律师一：张伟", text(row(lawyers, 0), R.id.item_name));
        assertEquals("律师二：李娜", text(row(lawyers, 1), R.id.item_name));
        assertEquals("59", text(root, R.id.tv_yuedu));
        // Each open counts one view: the first open reads 59, and a second open of the same case
        // reads 60.
        assertEquals("60", text(detail("401").getWindow().getDecorView(), R.id.tv_yuedu));
    }

    @Test
    public void caseShareCarriesTheCaseLink() throws Exception {
        login("13900000231");
        AnLiInfoActivity a = detail("401");
        click(a, R.id.re_fengxiang);
        // The log is cleared after the share sheet opens, so the first log line under the share
        // stub tag comes from tapping ll_pengyou.
        ShadowLog.clear();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_pengyou));
        String msg = ShadowLog.getLogsForTag("ShareSDKStub").get(0).msg;
        assertTrue(msg, msg.startsWith("share WechatMoments "));
        assertTrue(msg, msg.contains("lawShare/caseDetails.html?id=401&officeUserId="));
        // The shared image is the case picture's upload path appended to the server base.
        assertTrue(msg, msg.contains("image=" + "http://203.0.113.10:8088/attorney/upload/project/401.png"));
    }

    @Test
    public void casesOfEveryImageRuleShowAsRows() throws Exception {
        TestSeed.cases(server, "101", "婚姻家庭", "抚养权变更纠纷案", 1, "three", "upload/project/401.png");   // one picture only
        TestSeed.cases(server, "101", "婚姻家庭", "彩礼返还纠纷案", 1, "", "");                             // no rule set
        SharedUtils.setParam("officeUserId", "101");
        LvsuoAnLiActivity a = start(LvsuoAnLiActivity.class, null).get();
        RecyclerView marriage = page(a, 0);
        // The existing case plus the two seeded ones make three rows. The three-image rule with a
        // single picture is laid out with title_one and an empty img3, and the case with no rule
        // uses the title_three layout.
        assertEquals(3, count(marriage));
        assertEquals("抚养权变更纠纷案 1", text(row(marriage, 1), R.id.title_one));
        assertEquals(null, ((android.widget.ImageView) row(marriage, 1).findViewById(R.id.img3)).getDrawable());
        assertEquals("彩礼返还纠纷案 1", text(row(marriage, 2), R.id.title_three));
    }

    @Test
    public void loadMoreOnATabBuiltAgainBringsItsSecondPage() throws Exception {
        TestSeed.cases(server, "101", "婚姻家庭", "离婚纠纷案", 12, "no", "");   // 13 of this type: two pages
        TestSeed.cases(server, "101", "交通事故", "交通事故责任纠纷案", 1, "no", "");   // a third tab
        SharedUtils.setParam("officeUserId", "101");
        LvsuoAnLiActivity a = start(LvsuoAnLiActivity.class, null).get();
        ViewPager pager = a.findViewById(R.id.view_page);
        RecyclerView marriage = page(a, 0);
        View tab = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView();
        // Ten rows arrive on the first page, and one load more brings the other three.
        loadMore(tab.findViewById(R.id.refresh), marriage);
        await(() -> count(marriage) == 13);

        pager.setCurrentItem(2, false);   // the first tab is let go ...
        pager.setCurrentItem(0, false);   // ... and built again with its first page
        await(() -> ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView() != tab);
        RecyclerView again = page(a, 0);
        // The rebuilt tab starts again at 10 rows, and its load more must ask for the second page,
        // which brings the count back to 13.
        assertEquals(10, count(again));
        loadMore(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.refresh), again);
        assertEquals(13, count(again));
    }
}
