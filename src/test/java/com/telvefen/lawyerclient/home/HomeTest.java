package com.telvefen.lawyerclient.home;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telvefen.lawyerclient.AppTest;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;


/** Helpers of the home-area job tests: list rows, dialogs, and calls other screens of the member would make. */
public abstract class HomeTest extends AppTest {

    /** Waits for the list to have n rows laid out, and gives row i. */
    static View row(RecyclerView list, int i) throws InterruptedException {
        // findViewHolderForAdapterPosition gives null for a row not yet laid out, so the wait
        // needs both enough items and a bound holder; otherwise the next line would throw.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > i
                && list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Forgets the activities started so far (login starts MainActivity), so started() sees the next one. */
    static void forgetStarted(android.app.Activity a) {
        while (org.robolectric.Shadows.shadowOf(a).getNextStartedActivity() != null) ;
    }

    /** Drags a finger up (load more) or down (refresh) across the pull-to-refresh layout. */
    public static void pull(View layout, boolean up) {
        // All events share one down time t, so they form a single gesture.
        long t = android.os.SystemClock.uptimeMillis();
        // Both directions travel 2000 px from y=1000: up ends at -1000, and down ends at 3000.
        float from = 1000, to = up ? -1000 : 3000;
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 10 ms apart, each 200 px along the path (for example up: 1000, 800, …,
            // -1000), so the layout sees a drag rather than a jump.
            layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 10, 0));
        }
        // The release comes 100 ms after the last move, at the end point.
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, 100, to, 0));
    }

    /** Scrolls the list to its end and pulls up there (load more); waits until the footer no longer loads. */
    static void loadMore(View refresh, RecyclerView list) throws InterruptedException {
        // Load more is only pulled from the list's end; with no rows this scrolls to -1.
        list.scrollToPosition(count(list) - 1);
        // Runs pending layout so the scroll has taken effect before the drag starts.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        pull(refresh, true);
        await(() -> com.telvefen.lawyerclient.my.Screens.find((android.view.ViewGroup) refresh, "正在加载...", TextView.class) == null);
    }

    /** Waits until the pull-to-refresh header shows the text (such as 刷新完成 or 刷新失败). */
    static void header(View refresh, String text) throws InterruptedException {
        await(() -> com.telvefen.lawyerclient.my.Screens.find((android.view.ViewGroup) refresh, text, TextView.class) != null);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static int count(RecyclerView list) {
        // A list with no adapter yet counts as zero rows, so waits on count() can start before the
        // screen has loaded.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The latest shown dialog with the given text, once there is one (another dialog may have opened over it). */
    static Dialog dialogWith(int textId, String text) throws InterruptedException {
        // A one-element array lets the lambda store its find; a local variable could not be
        // assigned inside it.
        Dialog[] found = new Dialog[1];
        await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Later dialogs overwrite earlier matches, so the newest matching dialog wins. The
                // findViewById check keeps text() from casting a missing view.
                if (d.isShowing() && d.findViewById(textId) != null && text.equals(text(d.getWindow().getDecorView(), textId))) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A call with the logged-in member's token, as another of the app's screens would make it. */
    JsonObject member(String pathAndQuery) throws IOException {
        return memberGet(pathAndQuery);
    }
}
