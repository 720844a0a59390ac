/*
 * Drives the article detail screen against the test server through three flows: liking and
 * favouriting, first as a guest and then logged in; posting, liking and answering a comment; and
 * sharing and changing the font size. Each flow opens the screen through open, which waits for the
 * loaded title, then acts on views and checks both the screen and the server's own lists through
 * post. Counts and checked states are read back from a freshly opened screen, so they are shown to
 * come from the server.
 */
package com.telvefen.lawyerclient.find;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quadevan.libary.util.cache.SharedUtils;
import com.telvefen.lawyerclient.AppTest;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.find.ArticleInfoActivity;
import com.telvefen.lawyerclient.activity.login.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import com.quadevan.libary.base.dialog.QyDialog;
import android.app.AlertDialog;

import static com.telvefen.lawyerclient.my.Screens.bundle;
import static com.telvefen.lawyerclient.my.Screens.dialogView;
import static com.telvefen.lawyerclient.my.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ArticleInfoTest extends AppTest {

    /**
     * Starts the article screen with the id extra and waits until the server's answer has filled
     * the title, so callers can read every field without racing the request.
     */
    private static ArticleInfoActivity open(String id) throws InterruptedException {
        ArticleInfoActivity a = start(ArticleInfoActivity.class, bundle("id", id)).get();
        await(() -> !text(a, R.id.article_name).isEmpty());
        return a;
    }

    @Test
    public void articleIsShownLikedAndKeptAsFavourite() throws Exception {
        // As a guest, liking must be refused with the login prompt toast and must send the user to
        // LoginActivity.
        ArticleInfoActivity guest = open("501");
        click(guest, R.id.ch_article_dianzhan);
        assertEquals("请登陆", toast());
        started(guest, LoginActivity.class);

        login("13900000351");
        ArticleInfoActivity a = open("501");
        assertEquals("离婚时房产如何分割？", text(a, R.id.article_name));
        assertEquals("作者：北京正和律师事务所", text(a, R.id.tv_zuozhe));
        assertEquals("阅读：40", text(a, R.id.tv_yueduliang));   // 3 + 10 + 25, and the guest's and this inner read
        assertEquals("点赞：4", text(a, R.id.ch_article_dianzhan));

        // The like count goes from 4 to 5 only after the server answers, so the test waits on the
        // trailing digit.
        click(a, R.id.ch_article_dianzhan);
        await(() -> text(a, R.id.ch_article_dianzhan).endsWith("5"));
        click(a, R.id.ck_shouchang);
        await(() -> "收藏成功".equals(toast()));
        // The favourite is checked on the server: the first entry of the user's collect list must
        // point at article 501.
        assertEquals("501", post(true, "app/collectApi/auth/findCollectList.app").getAsJsonObject("data")
                .getAsJsonArray("listMap").get(0).getAsJsonObject().get("articleId").getAsString());

        // A new screen must restore both the like and the favourite state from the server, not
        // from the earlier activity.
        ArticleInfoActivity again = open("501");
        assertEquals("点赞：5", text(again, R.id.ch_article_dianzhan));
        assertTrue(((CheckBox) again.findViewById(R.id.ch_article_dianzhan)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.ck_shouchang)).isChecked());
        click(again, R.id.ck_shouchang);
        await(() -> "取消收藏".equals(toast()));
        assertEquals(0, post(true, "app/collectApi/auth/findCollectList.app").getAsJsonObject("data").getAsJsonArray("listMap").size());
    }

    @Test
    public void commentIsPostedLikedAndAnsweredInItsReplies() throws Exception {
        login("13900000352");
        ArticleInfoActivity a = open("502");
        RecyclerView list = a.findViewById(R.id.recycler);
        // With no comments yet the count badge is hidden, so the later count of 1 shows that the
        // posted comment arrived.
        await(() -> a.findViewById(R.id.tv_pinglun_count).getVisibility() == View.GONE);
        // Tapping the input opens a dialog, and the comment is typed and sent inside it; the list
        // must then hold exactly that one row.
        click(a, R.id.et_input);
        ((EditText) dialogView(R.id.et_content)).setText("公司不发工资可以仲裁吗？");
        click(dialogView(R.id.btn_send));
        await(() -> list.getChildCount() == 1);
        assertEquals("公司不发工资可以仲裁吗？", text(list.getChildAt(0), R.id.tv_content));
        assertEquals("1", text(a, R.id.tv_pinglun_count));

        click(list.getChildAt(0).findViewById(R.id.ck_dianzhan));
        await(() -> "1".equals(text(list.getChildAt(0), R.id.tv_zhan)));

        click(list.getChildAt(0).findViewById(R.id.item_child));
        // The reply dialog is reached by reflection through the activity's huiFuDialog field, then
        // its QyDialog, then that dialog's AlertDialog, whose showing state tells when it is open.
        QyDialog replies = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "huiFuDialog"), "dialog");
        await(() -> ((AlertDialog) ReflectionHelpers.getField(replies, "dialog")).isShowing());
        assertEquals("0条回复", ((TextView) replies.getView(R.id.tv_toal)).getText().toString());
        assertEquals(View.VISIBLE, replies.getView(R.id.input_parent).getVisibility());
        ((EditText) replies.getView(R.id.inout)).setText("补充：已经三个月了");
        click(replies.getView(R.id.tv_send));
        await(() -> "1条回复".equals(((TextView) replies.getView(R.id.tv_toal)).getText().toString()));
        assertEquals(1, post(true, "app/commentApi/findArticleCommentList.app", "articleId", "502", "type", "0")
                .getAsJsonObject("data").get("total").getAsInt());
    }

    @Test
    public void articleIsSharedAndItsFontSizeChanged() throws Exception {
        login("13900000353");
        ArticleInfoActivity a = open("503");
        // The right title button opens the share sheet. The share stub logs the channel, title,
        // link and user id, and the id is matched against the one kept in SharedUtils.
        click(a, R.id.btn_title_right);
        click(dialogView(R.id.ll_wechat));
        String id = (String) SharedUtils.getParam("id", "");
        await(() -> ShadowLog.getLogsForTag("ShareSDKStub").stream().anyMatch(l -> l.msg.contains("share Wechat")
                && l.msg.contains("title=交通事故中的责任认定") && l.msg.contains("articleDetails.html?id=503&")
                && l.msg.contains("currentUserId=" + id)));

        click(a, R.id.btn_title_right);
        // The sheet's font entry opens a section bar. A tap at its right edge picks the step at
        // that end, which is stored as a body size of 150 and a title size of 26.
        click(dialogView(R.id.set_ziti));
        View bar = dialogView(R.id.custom_section_bar);
        await(() -> bar.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, bar.getWidth() - 1, bar.getHeight() / 2f, 0));
        assertEquals(150, SharedUtils.getParam("fontSize", 0));
        assertEquals(26, SharedUtils.getParam("titleSize", 0));
        // A newly opened article must apply the stored title size: 26sp converted to pixels with
        // this device's display metrics.
        TextView title = open("503").findViewById(R.id.article_name);
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 26, a.getResources().getDisplayMetrics()),
                title.getTextSize(), 0.01);
    }
}
