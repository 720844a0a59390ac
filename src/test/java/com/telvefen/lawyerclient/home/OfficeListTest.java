/*
 * Tests the nearby office list and the office keyword search against the seeded server.
 * nearHaidian gives a Beijing position where sorting visibly changes the first row. first waits
 * for the first row to change, so each check sees data bound after a click. The tests cover sort
 * radios, the login and saved-address rules of the position radios, and keyword search by button
 * and by keyboard. They also check paging of 10 rows with load-more, its restart after a sort, a
 * refresh or a new search, and how refresh and load-more end once the server is stopped.
 */
package com.telvefen.lawyerclient.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.quadevan.libary.util.cache.SharedUtils;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.home.GengDuoLvSuoActivity;
import com.telvefen.lawyerclient.activity.home.LvSuoInfoActivity;
import com.telvefen.lawyerclient.activity.home.SeacherGengDuoActivity;
import com.telvefen.lawyerclient.activity.login.LoginActivity;
import com.telvefen.lawyerclient.activity.map.LocationActivity;

import org.junit.Test;

import lawserver.TestSeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** More offices (nearby list: position, sorting) and the office keyword search. */
public class OfficeListTest extends HomeTest {

    /** Stands next to office 102 in Beijing: 102 is nearest, 101 has the higher rating and the bigger team. */
    private static Bundle nearHaidian() {
        Bundle b = new Bundle();
        b.putString("lat", "39.9834");
        b.putString("lon", "116.3160");
        b.putString("polis", "北京市");
        return b;
    }

    /**
     * Waits until row 0 is laid out and its office name differs from was, then returns that name.
     * Passing the name shown before a sort click holds the wait until the reordered data is bound;
     * an empty was only waits for a first row.
     */
    private static String first(RecyclerView list, String was) throws InterruptedException {
        await(() -> count(list) > 0 && list.findViewHolderForAdapterPosition(0) != null
                && !text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_lvsuoName).equals(was));
        return text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_lvsuoName);
    }

    @Test
    public void sortingReordersNearbyOfficesAndRowsOpenDetail() throws Exception {
        // Office 101 is saved as the adviser, so its row opens the detail with guwen set and the
        // other row does not.
        SharedUtils.setParam("officeUserId", "101");
        GengDuoLvSuoActivity a = start(GengDuoLvSuoActivity.class, nearHaidian()).get();
        RecyclerView list = a.findViewById(R.id.recycler);
        assertEquals("北京正和律师事务所", first(list, ""));
        assertEquals(2, count(list));
        // The first row sums up office 101: a team of 2 and 2 cases.
        assertEquals("团队人数：2人 | 案例：2件", text(row(list, 0), R.id.tv_content));
        // rb_yuan puts the nearest office, 102, first; rb_jiage then brings 101 back to the top.
        click(a, R.id.rb_yuan);
        assertEquals("北京海淀明德律师事务所", first(list, "北京正和律师事务所"));
        click(a, R.id.rb_jiage);
        assertEquals("北京正和律师事务所", first(list, "北京海淀明德律师事务所"));

        click(row(list, 0));
        Intent i = started(a, LvSuoInfoActivity.class);
        assertEquals("101", i.getStringExtra("officeUserId"));
        assertEquals("guwen", i.getStringExtra("guwen"));
        click(row(list, 1));
        assertNull(started(a, LvSuoInfoActivity.class).getStringExtra("guwen"));

        click(a, R.id.search);
        Bundle s = started(a, SeacherGengDuoActivity.class).getExtras();
        assertEquals("39.9834", s.getString("lat"));
        // The city is passed on under the key polos, not polis, since that is the key the search
        // screen is given in the tests below too.
        assertEquals("北京市", s.getString("polos"));
    }

    @Test
    public void positionRadioNeedsLoginAndASavedAddress() throws Exception {
        GengDuoLvSuoActivity guest = start(GengDuoLvSuoActivity.class, nearHaidian()).get();
        click(guest, R.id.rb_jiating);
        assertEquals("请登陆", toast());
        started(guest, LoginActivity.class);
        // The refused choice leaves the current-position radio rg_dangqian checked.
        assertEquals(R.id.rg_dangqian, ((RadioGroup) guest.findViewById(R.id.rg_weizhi)).getCheckedRadioButtonId());

        login("13900000211");
        // Saves, through the server, a company address in another city for this member, with the
        // address and city URL-encoded, so the company radio has a position and the home radio
        // does not.
        member("app/userAttorneyApi/auth/changeAddress.app?type=company&address=%E6%B5%A6%E4%B8%9C&lat=31.2304&lon=121.4737&polis=%E4%B8%8A%E6%B5%B7%E5%B8%82&city=x");
        GengDuoLvSuoActivity a = start(GengDuoLvSuoActivity.class, nearHaidian()).get();
        forgetStarted(a);
        RecyclerView list = a.findViewById(R.id.recycler);
        first(list, "");
        click(a, R.id.rb_jiating);
        // With no home address saved, confirming the prompt opens LocationActivity to set one,
        // with type home and pageType modify.
        click(dialogWith(R.id.message_content, "你还没有设置家庭地址是否现在设置").findViewById(R.id.confirm));
        Intent pick = started(a, LocationActivity.class);
        assertEquals("home", pick.getStringExtra("type"));
        assertEquals("modify", pick.getStringExtra("pageType"));

        // Switching to the company address reloads the list for that city, where one office is
        // seeded, and remembers company as the current location.
        click(a, R.id.rb_gongsi);
        assertEquals("上海浦江律师事务所", first(list, "北京正和律师事务所"));
        assertEquals(1, count(list));
        assertEquals("company", SharedUtils.getParam("currentLocation", ""));
    }

    @Test
    public void keywordSearchListsMatchesOrSaysNone() throws Exception {
        Bundle b = nearHaidian();
        b.putString("polos", "北京市");
        SeacherGengDuoActivity a = start(SeacherGengDuoActivity.class, b).get();
        EditText search = a.findViewById(R.id.search);
        // An empty keyword is refused with a toast and no request.
        click(a, R.id.search_button);
        assertEquals("请输入关键词", toast());

        search.setText("海淀");
        click(a, R.id.search_button);
        RecyclerView list = a.findViewById(R.id.recycler);
        assertEquals("北京海淀明德律师事务所", first(list, ""));
        assertEquals(1, count(list));
        click(row(list, 0));
        assertEquals("102", started(a, LvSuoInfoActivity.class).getStringExtra("officeUserId"));

        search.setText("浦江");      // the keyboard's search key this time
        search.requestFocus();
        org.robolectric.Shadows.shadowOf(a).setCurrentFocus(search);   // Robolectric does not follow focus for getCurrentFocus
        // Fires the keyboard's search action on the field; this keyword matches no office, so the
        // list is emptied and a no-result toast is shown.
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        await(() -> "暂无结果".equals(toast()));
        assertEquals(0, count(list));
    }

    @Test
    public void loadMoreBringsTheNextPageAgainAfterASortOrRefreshAndEndsWhenOffline() throws Exception {
        TestSeed.offices(server, "北京市", "北京城区律师事务所", 12, 39.99, 116.32);   // 14 in Beijing: two pages
        GengDuoLvSuoActivity a = start(GengDuoLvSuoActivity.class, nearHaidian()).get();
        RecyclerView list = a.findViewById(R.id.recycler);
        android.view.View refresh = a.findViewById(R.id.refresh);
        // 14 Beijing offices with 10 per page: the first page shows 10, and one load-more brings
        // the remaining 4.
        await(() -> count(list) == 10);
        loadMore(refresh, list);
        await(() -> count(list) != 10);
        assertEquals(14, count(list));
        // Distinct names show the second page added the other 4 offices instead of repeating the
        // first page.
        assertEquals(14, new java.util.HashSet<>(names(list)).size());

        // A sort starts over at one page of 10, and load-more again gives 14, so the page counter
        // restarts with the sort.
        click(a, R.id.rb_yuan);
        await(() -> count(list) == 10);
        loadMore(refresh, list);
        await(() -> count(list) != 10);
        assertEquals(14, count(list));

        // The list goes to the top first so the downward drag acts as a refresh; the refresh also
        // goes back to 10 rows.
        list.scrollToPosition(0);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        pull(refresh, false);
        header(refresh, "刷新完成");
        assertEquals(10, count(list));
        loadMore(refresh, list);
        await(() -> count(list) != 10);
        assertEquals(14, count(list));

        // no network: the refresh and the load-more end, and say so
        server.stop();
        list.scrollToPosition(0);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        pull(refresh, false);
        // With the server stopped, the refresh ends with a failure header, and load-more ends with
        // a network error toast instead of loading for ever.
        header(refresh, "刷新失败");
        loadMore(refresh, list);
        assertEquals("网络异常", toast());
    }

    /**
     * Reads the office names straight from the adapter's data, casting each item to the list
     * entity, so the check covers rows that are not laid out.
     */
    private static java.util.List<String> names(RecyclerView list) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (Object o : ((com.quadevan.libary.base.adapter.BaseRecyclerViewAdapter<?>) list.getAdapter()).getDatas()) {
            out.add(((com.telvefen.lawyerclient.activity.home.entity.GenDuoLvSuoEntity.DataBean.ListMapBean) o).getOfficeName());
        }
        return out;
    }

    @Test
    public void searchResultsPageOnAndStartOverForANewSearch() throws Exception {
        TestSeed.offices(server, "北京市", "北京城区律师事务所", 12, 39.99, 116.32);
        Bundle b = nearHaidian();
        b.putString("polos", "北京市");
        SeacherGengDuoActivity a = start(SeacherGengDuoActivity.class, b).get();
        RecyclerView list = a.findViewById(R.id.recycler);
        android.view.View refresh = a.findViewById(R.id.refresh);
        ((EditText) a.findViewById(R.id.search)).setText("律师");
        click(a, R.id.search_button);
        await(() -> count(list) == 10);
        loadMore(refresh, list);
        await(() -> count(list) != 10);
        assertEquals(14, count(list));
        assertEquals(14, new java.util.HashSet<>(names(list)).size());

        // Searching again with the same keyword starts over at 10 rows instead of appending, and
        // paging then works as before.
        click(a, R.id.search_button);
        await(() -> count(list) == 10);
        loadMore(refresh, list);
        await(() -> count(list) != 10);
        assertEquals(14, count(list));
    }
}
