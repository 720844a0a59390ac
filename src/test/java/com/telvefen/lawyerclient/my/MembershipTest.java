/*
 * Robolectric tests for the membership screen, whose ViewPager holds a card tab
 * (HuiYuanCardFragment) and a purchase history tab (GouMaiJiLuFragment). Orders are made through
 * buyVip and marked paid by the test server. list finds a tab's RecyclerView, and pull scrolls the
 * refresh layout's page to its end or top before handing the gesture to HomeTest.pull.
 * leaveAndReturn flips the pager away and back, so paging can be checked after returning to a tab.
 */
package com.telvefen.lawyerclient.my;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.quadevan.libary.base.adapter.BaseRecyclerViewAdapter;
import com.quadevan.libary.base.adapter.BaseViewHolder;
import com.telvefen.lawyerclient.AppTest;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.my.HuiYuanGuanLiActivity;
import com.telvefen.lawyerclient.activity.my.fragment.GouMaiJiLuFragment;
import com.telvefen.lawyerclient.activity.my.fragment.HuiYuanCardFragment;
import com.telvefen.lawyerclient.activity.web.WebActivity;
import com.telvefen.lawyerclient.home.HomeTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import lawserver.TestSeed;

import android.content.Intent;

import java.util.List;

import static com.telvefen.lawyerclient.my.Screens.dialogView;
import static com.telvefen.lawyerclient.my.Screens.find;
import static com.telvefen.lawyerclient.home.HomeTest.count;
import static com.telvefen.lawyerclient.my.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MembershipTest extends AppTest {

    /**
     * Returns the recycler of the first attached fragment that is an instance of tab. If there is
     * none, it fails with the tab's class name.
     */
    private static RecyclerView list(HuiYuanGuanLiActivity a, Class<? extends Fragment> tab) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return f.getView().findViewById(R.id.recycler);
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    /** Loads more (to {@code up}) or refreshes the shown tab as a finger does: at the page's end, or at its top. */
    private static void pull(HuiYuanGuanLiActivity a, boolean up) {
        ViewGroup refresh = a.findViewById(R.id.refresh);
        NestedScrollView page = find(refresh, null, NestedScrollView.class);
        // Idling first lets pending layout settle, so the child's height is known. Idling after
        // the scroll lets it take effect before the gesture. Scrolling by the full child height
        // overshoots, and NestedScrollView clamps it to the bottom.
        shadowOf(Looper.getMainLooper()).idle();
        page.scrollTo(0, up ? page.getChildAt(0).getHeight() : 0);
        shadowOf(Looper.getMainLooper()).idle();
        HomeTest.pull(refresh, up);
    }

    /** Leaves the tab for the other one and comes back to it. */
    private static void leaveAndReturn(HuiYuanGuanLiActivity a, int tab) {
        // With two tabs, 1 - tab is the other one: 0 gives 1 and 1 gives 0.
        ViewPager pager = a.findViewById(R.id.view_page);
        pager.setCurrentItem(1 - tab);
        pager.setCurrentItem(tab);
    }

    private void paidCards(int n) throws Exception {
        // Makes n orders of card 801 and marks each one paid. The assertion fails if the server
        // cannot find an order to mark.
        for (int i = 0; i < n; i++) {
            JsonObject order = post(true, "app/vipLogApi/auth/buyVip.app", "vipId", "801", "payWay", "alipay").getAsJsonObject("data");
            assertTrue(server.markVipPaid(order.get("vipLogId").getAsString()));
        }
    }

    @Test
    public void buyingACardLeavesItUnpaidWhenAlipayOrWechatDoNotPay() throws Exception {
        // The screen's membership flag is static: start from a fresh process's unset value, not an earlier test's member.
        org.robolectric.util.ReflectionHelpers.setStaticField(HuiYuanGuanLiActivity.class, "isHuiYuan", false);
        login("13900000341");
        HuiYuanGuanLiActivity a = start(HuiYuanGuanLiActivity.class, null).get();
        RecyclerView cards = list(a, HuiYuanCardFragment.class);
        // Two cards are expected, the first with its name and a price of 199.
        await(() -> cards.getChildCount() == 2);
        assertEquals("家庭法律顾问卡", text(cards.getChildAt(0), R.id.tv_vipName));
        assertEquals("¥ 199", text(cards.getChildAt(0), R.id.tv_huiyuan_jiage));

        // The first card's service link must open the web page with the card's id, its price,
        // isbuy 1 and its field list as JSON.
        click(cards.getChildAt(0).findViewById(R.id.ll_fuwu));
        Intent service = started(a, WebActivity.class);
        assertEquals("服务内容", service.getStringExtra("pageType"));
        assertEquals("801", service.getStringExtra("vipPayId"));
        assertEquals("199", service.getStringExtra("vipPrice"));
        assertEquals("1", service.getStringExtra("isbuy"));
        assertEquals("[{\"field\":\"家庭成员人数\"}]", service.getStringExtra("writeField"));

        // Without a membership, the header's service button only asks in a dialog whether to buy
        // one.
        click(a, R.id.ll_fuwu);
        assertEquals("你还没有购买会员，是否现在购买", ((android.widget.TextView) dialogView(R.id.message_content)).getText().toString());

        // The first card's payment ends in the cancel toast. The second card, paid the weixin way,
        // must end in the error toast.
        click(cards.getChildAt(0));
        assertEquals("¥199", ((android.widget.TextView) dialogView(R.id.tv_jine)).getText().toString());
        click(dialogView(R.id.submit));
        await(() -> "支付取消".equals(toast()));

        // The cancel toast is cleared, so the following toast check can only see a new one.
        ShadowToast.reset();
        click(cards.getChildAt(1));
        click(dialogView(R.id.weixin));
        click(dialogView(R.id.submit));
        await(() -> toast() != null);
        assertEquals("支付错误", toast());

        // both orders stay unpaid: no membership and no purchase in the history
        assertEquals("0", post(true, "app/vipLogApi/auth/findUserVip.app").getAsJsonObject("data").get("isVip").getAsString());
        RecyclerView history = list(a, GouMaiJiLuFragment.class);
        // The history adapter must reach 6 items even though the server's purchase list, checked
        // next, is empty.
        await(() -> history.getAdapter().getItemCount() == 6);
        assertEquals(0, post(true, "app/vipLogApi/auth/findVipLogList.app").getAsJsonObject("data").getAsJsonArray("listMap").size());
    }

    /**
     * One order is paid before the screen opens. It must show in the header with a date-shaped
     * time, in the service page's content, and as the first history row with a 365-day duration.
     */
    @Test
    public void aPaidCardShowsInTheHeaderServiceAndHistory() throws Exception {
        login("13900000342");
        JsonObject order = post(true, "app/vipLogApi/auth/buyVip.app", "vipId", "801", "payWay", "alipay").getAsJsonObject("data");
        assertTrue(server.markVipPaid(order.get("vipLogId").getAsString()));
        HuiYuanGuanLiActivity a = start(HuiYuanGuanLiActivity.class, null).get();
        await(() -> "家庭法律顾问卡".equals(text(a, R.id.tv_vipName)));
        assertTrue(text(a, R.id.tv_time).matches("\\d{4}-\\d{2}-\\d{2}.*"));
        click(a, R.id.ll_fuwu);
        Intent web = started(a, WebActivity.class);
        assertEquals("查看服务内容", web.getStringExtra("pageType"));
        assertEquals("一年内不限次在线咨询，报案优先处理。", web.getStringExtra("content"));

        RecyclerView history = list(a, GouMaiJiLuFragment.class);
        await(() -> history.getChildCount() > 0 && "家庭法律顾问卡".equals(text(history.getChildAt(0), R.id.vip_name)));
        assertEquals("购买时长：365天", text(history.getChildAt(0), R.id.tv_shichang));
    }

    @Test
    public void cardsLoadPageByPageAlsoAfterReturningToTheTab() throws Exception {
        login("13900000343");
        // Ten cards are seeded on top of the two existing ones. The list first loads a page of 10,
        // a load-more brings it to 12, and the twelfth row is the tenth seeded card.
        TestSeed.vipCards(server, "月卡", 10);
        HuiYuanGuanLiActivity a = start(HuiYuanGuanLiActivity.class, null).get();
        RecyclerView cards = list(a, HuiYuanCardFragment.class);
        await(() -> count(cards) == 10);
        pull(a, true);
        await(() -> count(cards) == 12);
        assertEquals("月卡 10", text(cards.getChildAt(11), R.id.tv_vipName));
        // Back on the tab, the list must start again at 10 rows and still page on to 12.
        leaveAndReturn(a, 0);
        await(() -> count(cards) == 10);
        pull(a, true);
        await(() -> count(cards) == 12);
    }

    @Test
    public void historyPagesOnAfterReturningToTheTabAndAfterARefresh() throws Exception {
        login("13900000344");
        // Eleven paid orders make a first page of 10 and a second page of 1.
        paidCards(11);
        HuiYuanGuanLiActivity a = start(HuiYuanGuanLiActivity.class, null).get();
        RecyclerView history = list(a, GouMaiJiLuFragment.class);
        ((ViewPager) a.findViewById(R.id.view_page)).setCurrentItem(1);
        await(() -> count(history) == 10);
        pull(a, true);
        await(() -> count(history) == 11);
        // back on the tab after one more page: the list starts over at page 1 and pages on
        leaveAndReturn(a, 1);
        await(() -> count(history) == 10);
        pull(a, true);
        await(() -> count(history) == 11);
        // and after a load-more past the last page
        pull(a, true);
        leaveAndReturn(a, 1);
        await(() -> count(history) == 10);
        pull(a, true);
        await(() -> count(history) == 11);
        // a refresh starts over at page 1 too
        pull(a, false);
        await(() -> count(history) == 10);
        pull(a, true);
        await(() -> count(history) == 11);
    }

    /**
     * Two orders are paid, and each is given a family-member count through updateUserInfoAndVip,
     * first 3 and then 4. The history therefore holds two records with different field values
     * among its 6 rows.
     */
    @Test
    public void historyRowsShowOnlyTheirOwnRecordAfterReloads() throws Exception {
        login("13900000345");
        for (String members : new String[]{"3", "4"}) {
            JsonObject order = post(true, "app/vipLogApi/auth/buyVip.app", "vipId", "801", "payWay", "alipay").getAsJsonObject("data");
            assertTrue(server.markVipPaid(order.get("vipLogId").getAsString()));
            post(true, "app/user/auth/updateUserInfoAndVip.app", "realName", "王五", "idCard", "11010519900101123X", "homeAddress", "建国路88号",
                    "homeCity", "北京市朝阳区", "vipLogId", order.get("vipLogId").getAsString(), "writeFieldValue", "[{\"field\":\"" + members + "\"}]");
        }
        HuiYuanGuanLiActivity a = start(HuiYuanGuanLiActivity.class, null).get();
        RecyclerView history = list(a, GouMaiJiLuFragment.class);
        BaseRecyclerViewAdapter<?> rows = (BaseRecyclerViewAdapter<?>) history.getAdapter();
        ((ViewPager) a.findViewById(R.id.view_page)).setCurrentItem(1);
        await(() -> count(history) == 6 && history.getChildCount() == 6);
        List<?> before = rows.getDatas();
        pull(a, false);
        // The refresh must replace the adapter's list object. The reference check fails if the old
        // list is kept, even when its content is the same.
        await(() -> rows.getDatas() != before);
        // Idling lets the rebound rows lay out before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The newer order, with 4, must come first.
        assertEquals("家庭成员人数：4", fields(history.getChildAt(0)));
        assertEquals("家庭成员人数：3", fields(history.getChildAt(1)));
        // a row that showed a record, bound again to a placeholder, shows nothing of that record
        RecyclerView.ViewHolder reused = history.getChildViewHolder(history.getChildAt(0));
        // Position 5 lies past the two records among the 6 rows. The text labels are joined, so a
        // leftover value in any one of them fails the check.
        rows.bindViewHolder((BaseViewHolder) reused, 5);
        assertEquals("", fields(reused.itemView));
        assertEquals("", text(reused.itemView, R.id.tv_jiage) + text(reused.itemView, R.id.tv_shichang) + text(reused.itemView, R.id.tv_time));
    }

    /** The field rows of a purchase row, one a line. */
    private static String fields(View row) {
        // Joins the text of each child of child_parent, with a newline between entries and none
        // before the first. A row with no children gives "".
        LinearLayout parent = row.findViewById(R.id.child_parent);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < parent.getChildCount(); i++) b.append(i > 0 ? "\n" : "").append(((android.widget.TextView) parent.getChildAt(i)).getText());
        return b.toString();
    }
}
