/*
 * Robolectric tests for the user's comment list (MypingLunActivity), with its replies, and the
 * favourites list (SouCangActivity). Each test logs in its own user and creates server data
 * through post and TestSeed. It then checks rows, clicks and deletes, and confirms the server's
 * lists afterwards. Paging is driven through HomeTest.pull, with the network switched off and on
 * to make loads fail and then succeed.
 */
package com.telvefen.lawyerclient.my;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.quadevan.libary.util.network.GsonUtil;
import com.telvefen.lawyerclient.AppTest;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.find.ArticleInfoActivity;
import com.telvefen.lawyerclient.activity.my.MypingLunActivity;
import com.telvefen.lawyerclient.activity.my.SouCangActivity;
import com.telvefen.lawyerclient.activity.my.entity.PingLunListEntity;
import com.telvefen.lawyerclient.adapter.MyPingLunBaseAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import lawserver.TestSeed;

import static com.telvefen.lawyerclient.my.Screens.find;
import static com.telvefen.lawyerclient.home.HomeTest.pull;
import static com.telvefen.lawyerclient.my.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MyListsTest extends AppTest {

    /**
     * Two comments are saved. The later one, on article 503, must be listed first with its article
     * title and type, and its article link must open article 503.
     */
    @Test
    public void myCommentsAreListedAndOneIsDeleted() throws Exception {
        login("13900000311");
        post(true, "app/commentApi/auth/saveComment.app", "articleId", "501", "content", "房子写谁名字？");
        post(true, "app/commentApi/auth/saveComment.app", "articleId", "503", "content", "追尾全责吗？");
        MypingLunActivity a = start(MypingLunActivity.class, null).get();
        ListView list = a.findViewById(R.id.recycler);
        await(() -> list.getChildCount() == 2);
        View first = list.getChildAt(0);
        assertEquals("追尾全责吗？", text(first, R.id.tv_content));
        assertEquals("交通事故中的责任认定", text(first, R.id.tv_article_name));
        assertEquals("类型：案例解读", text(first, R.id.tv_type));

        click(first.findViewById(R.id.le_wenzhang));
        assertEquals("503", started(a, ArticleInfoActivity.class).getStringExtra("id"));

        // a load-more past the only page, then a delete: the list reloads from page 1
        list.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        pull(a.findViewById(R.id.refresh), true);
        // Deleting the first row must leave only the older comment, both on screen and in the
        // server's first page.
        click(first.findViewById(R.id.item_shanchu));
        await(() -> list.getChildCount() == 1);
        assertEquals("删除成功", toast());
        assertEquals("房子写谁名字？", text(list.getChildAt(0), R.id.tv_content));
        assertEquals(1, post(true, "app/commentApi/auth/findAttorneyMyCommentList.app", "pageIndex", "1", "pageSize", "10")
                .getAsJsonObject("data").getAsJsonArray("listMap").size());
    }

    @Test
    public void aLoadMoreThatFailedIsAskedForAgain() throws Exception {
        login("13900000315");
        // Eleven comments make a first page of 10. Because the newest comes first, item 10 must be
        // the first comment saved.
        for (int i = 1; i <= 11; i++) post(true, "app/commentApi/auth/saveComment.app", "articleId", "501", "content", "问题" + i);
        MypingLunActivity a = start(MypingLunActivity.class, null).get();
        ListView list = a.findViewById(R.id.recycler);
        await(() -> list.getAdapter().getCount() == 10);
        // Position 9 is the last row of the first page, so the pull happens at the list's end.
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        // With the network off, the load-more fails with the network toast. The second pull must
        // ask for page 2 again instead of moving past it.
        network(false);
        pull(a.findViewById(R.id.refresh), true);
        await(() -> "网络异常".equals(toast()));
        network(true);
        pull(a.findViewById(R.id.refresh), true);
        await(() -> list.getAdapter().getCount() == 11);
        assertEquals("问题1", ((PingLunListEntity.DataBean.ListMapBean) list.getAdapter().getItem(10)).getContent());
    }

    /**
     * A real comment is listed first, so the adapter and its row exist before their data is
     * swapped.
     */
    @Test
    public void aCommentWithoutReadCountsIsListed() throws Exception {
        login("13900000316");
        post(true, "app/commentApi/auth/saveComment.app", "articleId", "501", "content", "房子写谁名字？");
        MypingLunActivity a = start(MypingLunActivity.class, null).get();
        ListView list = a.findViewById(R.id.recycler);
        await(() -> list.getChildCount() == 1);
        // an answer whose article carries no read counts (one empty, two left out)
        PingLunListEntity answer = GsonUtil.BeanFormToJson("{\"resultState\":\"1\",\"data\":{\"totalPage\":1,\"listMap\":[{\"id\":\"9\","
                + "\"articleId\":\"501\",\"content\":\"房子写谁名字？\",\"title\":\"民法典婚姻家庭编要点\",\"browseNumView\":\"\"}]}}", PingLunListEntity.class);
        ((MyPingLunBaseAdapter) list.getAdapter()).setDatas(answer.getData().getListMap());
        // The adapter's data is replaced directly with the parsed answer, and the row's read label
        // must fall back to 0.
        await(() -> "阅读：0".equals(text(list.getChildAt(0), R.id.tv_liulan)));
    }

    /**
     * A reply of the user's own is added through commentId and must show with the own-reply
     * prefix. A long press opens a popup, and its delete asks for confirmation. Confirming must
     * hide the reply area and empty the comment's sonModuleList on the server.
     */
    @Test
    public void ownReplyIsDeletedAfterConfirming() throws Exception {
        login("13900000313");
        post(true, "app/commentApi/auth/saveComment.app", "articleId", "502", "content", "怎么申请仲裁？");
        String id = post(true, "app/commentApi/auth/findAttorneyMyCommentList.app").getAsJsonObject("data").getAsJsonArray("listMap")
                .get(0).getAsJsonObject().get("id").getAsString();
        post(true, "app/commentApi/auth/saveComment.app", "articleId", "502", "commentId", id, "content", "补充：有劳动合同");
        MypingLunActivity a = start(MypingLunActivity.class, null).get();
        ListView list = a.findViewById(R.id.recycler);
        await(() -> list.getChildCount() == 1);
        RecyclerView replies = list.getChildAt(0).findViewById(R.id.item_recycler);
        await(() -> replies.getChildCount() == 1);
        TextView reply = replies.getChildAt(0).findViewById(R.id.item_name);
        assertEquals("我回复：补充：有劳动合同", reply.getText().toString());
        reply.performLongClick();
        // The popup is taken as the latest one the shadow application recorded.
        click(org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_shanchu));
        assertEquals("是否要删除该回复", text(Screens.dialogView(R.id.message_content), R.id.message_content));
        click(Screens.dialogView(R.id.confirm));
        await(() -> list.getChildAt(0).findViewById(R.id.huifu_parent).getVisibility() == View.GONE);
        assertEquals(0, post(true, "app/commentApi/auth/findAttorneyMyCommentList.app").getAsJsonObject("data").getAsJsonArray("listMap")
                .get(0).getAsJsonObject().getAsJsonArray("sonModuleList").size());
    }

    /**
     * An author reply is seeded on the comment and must show with the author prefix and a reply
     * suffix. Clicking it opens an input dialog, and sending must add the user's own reply after
     * the author's.
     */
    @Test
    public void authorsReplyIsAnswered() throws Exception {
        login("13900000314");
        post(true, "app/commentApi/auth/saveComment.app", "articleId", "501", "content", "房贷没还完怎么分？");
        String id = post(true, "app/commentApi/auth/findAttorneyMyCommentList.app").getAsJsonObject("data").getAsJsonArray("listMap")
                .get(0).getAsJsonObject().get("id").getAsString();
        TestSeed.authorReply(server, id, "按出资比例协商");
        MypingLunActivity a = start(MypingLunActivity.class, null).get();
        ListView list = a.findViewById(R.id.recycler);
        await(() -> list.getChildCount() == 1);
        RecyclerView replies = list.getChildAt(0).findViewById(R.id.item_recycler);
        await(() -> replies.getChildCount() == 1);
        TextView author = replies.getChildAt(0).findViewById(R.id.item_name);
        assertEquals("作者回复：按出资比例协商 -回复", author.getText().toString());
        click(author);
        ((android.widget.EditText) Screens.dialogView(R.id.et_content)).setText("谢谢律师");
        click(Screens.dialogView(R.id.btn_send));
        // The condition checks both the recycler held from before and one looked up again, in case
        // the row was rebuilt after sending. The assertion then reads from the fresh lookup.
        await(() -> replies.getChildCount() == 2 || ((RecyclerView) list.getChildAt(0).findViewById(R.id.item_recycler)).getChildCount() == 2);
        RecyclerView now = list.getChildAt(0).findViewById(R.id.item_recycler);
        assertEquals("我回复：谢谢律师", text(now.getChildAt(1), R.id.item_name));
    }

    /**
     * Two articles are collected. The later one, 504, must be listed first with its title and
     * type, and must open article 504. Deleting it must leave one favourite on the server.
     */
    @Test
    public void favouritesAreListedOpenedAndRemoved() throws Exception {
        login("13900000312");
        post(true, "app/collectApi/auth/changeCollect.app", "objId", "501");
        post(true, "app/collectApi/auth/changeCollect.app", "objId", "504");
        SouCangActivity a = start(SouCangActivity.class, null).get();
        RecyclerView list = a.findViewById(R.id.recycler);
        await(() -> list.getChildCount() == 2);
        View first = list.getChildAt(0);
        assertNotNull(Screens.find((ViewGroup) first, "民法典婚姻家庭编要点", TextView.class));
        assertNotNull(Screens.find((ViewGroup) first, "类型：政策法规", TextView.class));

        click(first.findViewById(R.id.item_parent));
        assertEquals("504", started(a, ArticleInfoActivity.class).getStringExtra("id"));

        click(first.findViewById(R.id.del_button));
        await(() -> list.getChildCount() == 1);
        assertEquals(1, post(true, "app/collectApi/auth/findCollectList.app", "pageIndex", "1", "pageSize", "10")
                .getAsJsonObject("data").getAsJsonArray("listMap").size());
    }

    /**
     * Article 503 gets the three rule with only two image paths, and 501 gets the wide rule. Both
     * favourites must still be listed by their titles.
     */
    @Test
    public void favouritesWithTwoOfThreeImagesOrAnUnknownImageRuleAreListed() throws Exception {
        login("13900000317");
        TestSeed.images(server, "503", "three", "upload/article/503a.png,upload/article/503b.png");
        TestSeed.images(server, "501", "wide", "upload/article/501.png");
        post(true, "app/collectApi/auth/changeCollect.app", "objId", "503");
        post(true, "app/collectApi/auth/changeCollect.app", "objId", "501");
        SouCangActivity a = start(SouCangActivity.class, null).get();
        RecyclerView list = a.findViewById(R.id.recycler);
        await(() -> list.getChildCount() == 2);
        assertNotNull(Screens.find(list, "交通事故中的责任认定", TextView.class));
        assertNotNull(Screens.find(list, "离婚时房产如何分割？", TextView.class));
    }

    @Test
    public void favouritesRefreshAndLoadMoreEndWhenTheNetworkFails() throws Exception {
        login("13900000318");
        TestSeed.articles(server, "法律常识", "收藏", 11);
        // A page size of 20 lets one search return all 11 seeded articles, and each of them is
        // then collected.
        for (JsonElement e : post(false, "app/articleApi/findArticleList.app", "content", "收藏", "pageSize", "20")
                .getAsJsonObject("data").getAsJsonArray("listMap")) {
            post(true, "app/collectApi/auth/changeCollect.app", "objId", e.getAsJsonObject().get("id").getAsString());
        }
        SouCangActivity a = start(SouCangActivity.class, null).get();
        RecyclerView list = a.findViewById(R.id.recycler);
        ViewGroup refresh = a.findViewById(R.id.refresh);
        await(() -> list.getAdapter().getItemCount() == 10);
        network(false);
        // A failed refresh must end with the network toast and no refreshing label left in the
        // layout.
        pull(refresh, false);
        await(() -> "网络异常".equals(toast()));
        assertNull(find(refresh, "正在刷新...", TextView.class));
        // The toast is cleared, so the toast awaited next is the load-more's own failure.
        ShadowToast.reset();
        // Scrolling to position 9, the last row of the first page, puts the list at its end so the
        // up pull asks for more. That load must also fail with no loading label left, and must
        // succeed once the network is back.
        list.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        pull(refresh, true);
        await(() -> "网络异常".equals(toast()));
        assertNull(find(refresh, "正在加载...", TextView.class));
        network(true);
        pull(refresh, true);
        await(() -> list.getAdapter().getItemCount() == 11);
    }
}
