/*
 * Tests the announcement and system-message screens, each on its own logged-in account. The
 * message screen's data is built on the server first: the member comments on article 501, and a
 * second account posts nine replies to that comment before the member logs in again. Each test
 * then starts the activity, waits with await until the adapter count or a laid-out row matches,
 * and reads rows through text. Loading further pages and refreshing are driven by drag on the
 * refresh layout: a finger moving up at the list's end loads the next page, and one moving down at
 * the top reloads page 1.
 */
package com.telvefen.lawyerclient.session;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvefen.lawyerclient.AppTest;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.session.GongGaoXiaoXiActivity;
import com.telvefen.lawyerclient.activity.session.SystemMessageActivity;
import com.telvefen.lawyerclient.activity.web.WebActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Announcements and system messages, reached from the session tab. */
public class NoticesTest extends AppTest {

    /**
     * findViewByPosition gives null for a row that is not laid out, which would throw here, so
     * every caller first awaits that row being non-null.
     */
    private static String text(RecyclerView list, int i, int id) {
        return ((TextView) list.getLayoutManager().findViewByPosition(i).findViewById(id)).getText().toString();
    }

    /** A finger drag over the refresh layout, from y0 to y1. */
    static void drag(View v, float y0, float y1) {
        // Every event shares down time t and gets a synthetic event time, so the drag does not
        // wait on the clock. For y0=600 and y1=0 the ten moves go 540, 480 … 0, and the up comes
        // at t+120.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y1, 0));
    }

    @Test
    public void announcementOpensItsPage() throws Exception {
        login("13900000431");
        GongGaoXiaoXiActivity a = start(GongGaoXiaoXiActivity.class, null).get();
        RecyclerView list = a.findViewById(R.id.recycler);
        // Waits for the row as well as the count, because text needs row 1 laid out.
        await(() -> list.getAdapter().getItemCount() == 2 && list.getLayoutManager().findViewByPosition(1) != null);
        assertEquals("平台上线公告", text(list, 1, R.id.tv_title));
        assertEquals("2026-11-01 09:00:00", text(list, 1, R.id.tv_time));

        click(list.getLayoutManager().findViewByPosition(1).findViewById(R.id.item_parent));
        // started gives the intent the click asked for; the web page is then built from its extras
        // by hand.
        Intent page = started(a, WebActivity.class);
        assertEquals("公告消息", page.getStringExtra("pageType"));
        WebActivity web = start(WebActivity.class, page.getExtras()).get();
        assertEquals("平台上线公告", ((TextView) web.findViewById(R.id.tv_title_bar)).getText().toString());
        // The announcement body goes in through loadDataWithBaseURL, so its text is checked in the
        // last data the WebView shadow recorded.
        assertTrue(shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data.contains("律师顾问平台正式上线"));
    }

    @Test
    public void systemMessagesPageOnAndAreMarkedRead() throws Exception {
        // nine replies to the member's comment make 11 messages with the 2 for everyone: two pages of 10
        login("13900000432");
        post(true, "app/commentApi/auth/saveComment.app", "articleId", "501", "content", "写得好");
        String commentId = post(false, "app/commentApi/findArticleCommentList.app", "articleId", "501")
                .getAsJsonObject("data").getAsJsonArray("listMap").get(0).getAsJsonObject().get("commentId").getAsString();
        login("13900000433");
        for (int i = 1; i <= 9; i++) post(true, "app/commentApi/auth/saveComment.app", "articleId", "501", "commentId", commentId, "content", "同意" + i);
        login("13900000432");

        SystemMessageActivity a = start(SystemMessageActivity.class, null).get();
        RecyclerView list = a.findViewById(R.id.recycler);
        // The page size is 10, so the first load shows 10 of the 11 messages.
        await(() -> list.getAdapter().getItemCount() == 10);
        // One unread remains, the message not yet loaded, so the ten shown were marked read by
        // loading them.
        assertTrue(post(true, "app/user/auth/findSession.app").toString().contains("\"unReadNum\":1,"));
        list.scrollToPosition(0);
        await(() -> list.getLayoutManager().findViewByPosition(0) != null);
        // The newest message, a reply, comes first.
        assertEquals("评论回复", text(list, 0, R.id.tv_title));

        View refresh = a.findViewById(R.id.refresh);
        list.scrollToPosition(9);
        // The pull only counts as loading more once the list cannot scroll further down.
        await(() -> !list.canScrollVertically(1));
        drag(refresh, 600, 0);   // pull up at the end: page 2
        await(() -> list.getAdapter().getItemCount() == 11);
        list.scrollToPosition(10);
        await(() -> list.getLayoutManager().findViewByPosition(10) != null);
        // The last row, index 10, is one of the two messages for everyone.
        assertEquals("欢迎使用", text(list, 10, R.id.tv_title));
        assertTrue(post(true, "app/user/auth/findSession.app").toString().contains("\"unReadNum\":0,"));

        await(() -> !list.canScrollVertically(1));
        // Runs a second of delayed main-looper work before the next drag starts.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        drag(refresh, 600, 0);   // no page 3
        await(() -> "内容为空".equals(toast()));
        // An empty page adds nothing, and the count stays at 11.
        assertEquals(11, list.getAdapter().getItemCount());
    }

    @Test
    public void messagesThatCameLaterPageOnAfterAPullToRefresh() throws Exception {
        // the screen opens on the 2 messages for everyone (one page); nine replies then make 11
        login("13900000434");
        post(true, "app/commentApi/auth/saveComment.app", "articleId", "501", "content", "写得好");
        String commentId = post(false, "app/commentApi/findArticleCommentList.app", "articleId", "501")
                .getAsJsonObject("data").getAsJsonArray("listMap").get(0).getAsJsonObject().get("commentId").getAsString();
        SystemMessageActivity a = start(SystemMessageActivity.class, null).get();
        RecyclerView list = a.findViewById(R.id.recycler);
        await(() -> list.getAdapter().getItemCount() == 2);
        // The replies are posted under the other account while the screen stays open on the
        // member's first page.
        login("13900000435");
        for (int i = 1; i <= 9; i++) post(true, "app/commentApi/auth/saveComment.app", "articleId", "501", "commentId", commentId, "content", "同意" + i);
        // The member logs in again before the refresh, so the reload is made with the member's
        // session.
        login("13900000434");

        View refresh = a.findViewById(R.id.refresh);
        drag(refresh, 100, 700);   // pull down at the top: page 1 again
        // The reload finds 11 messages and shows the first 10.
        await(() -> list.getAdapter().getItemCount() == 10);
        list.scrollToPosition(9);
        await(() -> !list.canScrollVertically(1));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        network(false);
        drag(refresh, 600, 0);   // pull up at the end with no network: page 2 fails
        // The failed page-2 request shows this toast.
        await(() -> "网络异常".equals(toast()));
        network(true);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        drag(refresh, 600, 0);   // and is asked for again
        // Reaching 11 shows that the failed page was asked for again, not skipped.
        await(() -> list.getAdapter().getItemCount() == 11);
    }
}
