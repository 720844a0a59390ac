/*
 * Exercises the find tab and the article search against the test server. findTab stores the office
 * to load for and opens the find fragment inside MainActivity. list picks one article type's
 * recycler out of that fragment's children, and search types a keyword into the search screen.
 * Tests seed extra articles through TestSeed to force a second page, trigger load more by
 * reflection, and check item counts page by page, including a retry after a failed load.
 */
package com.telvefen.lawyerclient.find;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.quadevan.libary.util.cache.SharedUtils;
import com.telvefen.lawyerclient.AppTest;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.MainActivity;
import com.telvefen.lawyerclient.activity.find.ArticleInfoActivity;
import com.telvefen.lawyerclient.activity.find.ArticleSearchActivity;
import com.telvefen.lawyerclient.activity.find.fragment.FindChildFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import lawserver.TestSeed;

import static com.telvefen.lawyerclient.my.Screens.bundle;
import static com.telvefen.lawyerclient.my.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class FindTest extends AppTest {

    /**
     * Stores the office, opens MainActivity with page extra "1", taps the find menu, and waits
     * until the find fragment exists and has a view.
     */
    private static MainActivity findTab(String officeUserId) throws InterruptedException {
        SharedUtils.setParam("officeUserId", officeUserId);
        MainActivity main = start(MainActivity.class, bundle("page", "1")).get();
        click(main.findViewById(R.id.menu_find));
        await(() -> main.getSupportFragmentManager().findFragmentByTag("find") != null
                && main.getSupportFragmentManager().findFragmentByTag("find").getView() != null);
        return main;
    }

    /** Opens the article search and searches for the keyword from the keyboard. */
    private static ArticleSearchActivity search(String keyword) {
        ArticleSearchActivity a = start(ArticleSearchActivity.class, null).get();
        EditText search = a.findViewById(R.id.search);
        shadowOf(a).setCurrentFocus(search);
        search.setText(keyword);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return a;
    }

    /**
     * Returns the recycler of the child fragment whose articleType argument equals type. It
     * returns null while the pager has not built a view for that type, so callers wait for a
     * non-null result.
     */
    private static RecyclerView list(MainActivity main, String type) {
        Fragment find = main.getSupportFragmentManager().findFragmentByTag("find");
        for (Fragment f : find.getChildFragmentManager().getFragments()) {
            if (f instanceof FindChildFragment && type.equals(f.getArguments().getString("articleType")) && f.getView() != null) {
                return f.getView().findViewById(R.id.recycler);
            }
        }
        return null;
    }

    /** Asserts that row i shows the title. */
    static void row(RecyclerView list, int i, String title) {
        // Looks for a TextView showing title anywhere inside the row, so it works for every row
        // layout; the title also serves as the failure message.
        assertNotNull(title, find((ViewGroup) list.getChildAt(i), title, TextView.class));
    }

    @Test
    public void typesOfAPrivilegedOfficeIncludeItsNewsAndRowsOpenArticles() throws Exception {
        // Office 101 gets four tabs, including the news tab, and opens on index 1. Its single
        // case-reading row opens article 503.
        login("13900000321");
        MainActivity main = findTab("101");
        View tab = main.getSupportFragmentManager().findFragmentByTag("find").getView();
        ViewPager pager = tab.findViewById(R.id.view_page);
        await(() -> pager.getAdapter().getCount() == 4);
        assertNotNull(find(tab.findViewById(R.id.indicator), "动态", TextView.class));
        assertEquals(1, pager.getCurrentItem());
        RecyclerView cases = list(main, "案例解读");
        await(() -> cases.getChildCount() == 1);
        row(cases, 0, "交通事故中的责任认定");
        click(cases.getChildAt(0));
        assertEquals("503", started(main, ArticleInfoActivity.class).getStringExtra("id"));

        // The news fragment may have no view until its page is selected, so the lookup sits inside
        // the wait and is checked for null.
        pager.setCurrentItem(3);
        RecyclerView news = list(main, "动态");
        await(() -> news != null && news.getChildCount() == 1);
        row(news, 0, "正和所开展社区普法活动");

        click(tab.findViewById(R.id.search));
        started(main, ArticleSearchActivity.class);
    }

    @Test
    public void otherOfficesGetNoNewsTabAndListsPageOnLoadMore() throws Exception {
        // Twelve seeded articles join the existing ones of this type, giving 14 for office 102.
        // The first page holds 10, and one load more brings the other 4.
        TestSeed.articles(server, "法律常识", "常识", 12);
        login("13900000322");
        MainActivity main = findTab("102");
        View tab = main.getSupportFragmentManager().findFragmentByTag("find").getView();
        ViewPager pager = tab.findViewById(R.id.view_page);
        await(() -> pager.getAdapter().getCount() == 3);
        assertNull(find(tab.findViewById(R.id.indicator), "动态", TextView.class));
        assertEquals(0, pager.getCurrentItem());
        RecyclerView common = list(main, "法律常识");
        await(() -> common.getAdapter().getItemCount() == 10);
        row(common, 0, "常识 12");
        // Load more is started by calling startLoadMore by reflection on the recycler's parent
        // refresh layout, not by a swipe.
        ReflectionHelpers.callInstanceMethod(common.getParent(), "startLoadMore");
        await(() -> common.getAdapter().getItemCount() == 14);
    }

    @Test
    public void searchFindsArticlesByKeyword() throws Exception {
        login("13900000323");
        SharedUtils.setParam("officeUserId", "102");   // another office's news ("动态") stays out
        ArticleSearchActivity a = start(ArticleSearchActivity.class, null).get();
        EditText search = a.findViewById(R.id.search);
        RecyclerView list = a.findViewById(R.id.recycler);
        search.requestFocus();
        shadowOf(a).setCurrentFocus(search);   // the shadow reports focus only when told
        search.setText("没有这个词");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An unmatched keyword yields only the empty-result toast.
        await(() -> "暂无结果".equals(toast()));
        search.setText("婚");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The keyword matches two articles. Article 501 is listed second, and tapping that row
        // opens it.
        await(() -> list.getChildCount() == 2);
        row(list, 0, "民法典婚姻家庭编要点");
        row(list, 1, "离婚时房产如何分割？");
        click(list.getChildAt(1));
        assertEquals("501", started(a, ArticleInfoActivity.class).getStringExtra("id"));
    }

    @Test
    public void searchResultsPageAndTheLoadingFooterEnds() throws Exception {
        // Only the 12 seeded articles match, so the first page shows 10 and load more adds the
        // last 2. The loading text must then be gone from the footer.
        TestSeed.articles(server, "法律常识", "竞业限制", 12);
        login("13900000324");
        ArticleSearchActivity a = search("竞业限制");
        RecyclerView list = a.findViewById(R.id.recycler);
        await(() -> list.getAdapter().getItemCount() == 10);
        ViewGroup refresh = a.findViewById(R.id.refresh);
        ReflectionHelpers.callInstanceMethod(refresh, "startLoadMore");
        await(() -> list.getAdapter().getItemCount() == 12);
        assertNull(find(refresh, "正在加载...", TextView.class));
    }

    @Test
    public void rowsWithAnotherImageRuleOrTwoOfThreeImagesShow() throws Exception {
        // Articles and cases are seeded with the image rules big and three, where the three-image
        // ones carry only two paths; each must still bind as a row showing its title.
        TestSeed.article(server, "法律常识", "格式条款的效力", "big", "");
        TestSeed.article(server, "法律常识", "格式条款的提示义务", "three", "upload/article/503a.png,upload/article/503b.png");
        TestSeed.project(server, "101", "合同纠纷", "格式合同纠纷案", "big", "");
        TestSeed.project(server, "101", "合同纠纷", "租赁合同纠纷案", "three", "upload/project/403a.png,upload/project/403b.png");
        ArticleSearchActivity a = search("格式条款");
        RecyclerView list = a.findViewById(R.id.recycler);
        await(() -> list.getChildCount() == 2);
        row(list, 0, "格式条款的提示义务");
        row(list, 1, "格式条款的效力");

        // the home tab's cases of the office use the same rows
        MainActivity main = start(MainActivity.class, null).get();
        RecyclerView cases = main.findViewById(R.id.anli_recycer);
        await(() -> cases.getChildCount() == 4);
        row(cases, 2, "格式合同纠纷案");
        row(cases, 3, "租赁合同纠纷案");
    }

    @Test
    public void aLoadMoreThatFailedAsksForThatPageAgain() throws Exception {
        TestSeed.articles(server, "法律常识", "竞业限制", 12);
        ArticleSearchActivity a = search("竞业限制");
        RecyclerView list = a.findViewById(R.id.recycler);
        await(() -> list.getAdapter().getItemCount() == 10);
        // With the network off, the load fails with the network toast. If the page number had
        // still moved on, the retry would ask for page 3 and stay at 10 items instead of reaching
        // 12.
        network(false);
        ReflectionHelpers.callInstanceMethod(a.findViewById(R.id.refresh), "startLoadMore");
        await(() -> "网络异常".equals(toast()));
        network(true);
        ReflectionHelpers.callInstanceMethod(a.findViewById(R.id.refresh), "startLoadMore");
        await(() -> list.getAdapter().getItemCount() == 12);

        // the find tab's lists the same
        MainActivity main = findTab("102");
        await(() -> list(main, "法律常识") != null);
        RecyclerView common = list(main, "法律常识");
        await(() -> common.getAdapter().getItemCount() == 10);
        // The toast shadow is reset so that the next wait needs a new network toast, not the one
        // left over from the search screen.
        ShadowToast.reset();
        network(false);
        ReflectionHelpers.callInstanceMethod(common.getParent(), "startLoadMore");
        await(() -> "网络异常".equals(toast()));
        network(true);
        ReflectionHelpers.callInstanceMethod(common.getParent(), "startLoadMore");
        await(() -> common.getAdapter().getItemCount() == 14);
    }
}
