/*
 * Follows one consultation from record to rating. A consult log is created on the server, and the
 * records screen shows it as not yet rated. Its row opens the rating screen with a pageType extra,
 * and submitting finishes that screen with result code 102. Feeding that result back refreshes the
 * row, and a second tap opens the rating screen read-only.
 */
package com.telvefen.lawyerclient.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.home.ZhiXunListActivity;
import com.telvefen.lawyerclient.activity.home.ZhiXunPingJiaActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone-consultation records and rating one. */
public class ConsultTest extends HomeTest {

    @Test
    public void ratingAConsultationIsSavedAndShownInTheRecords() throws Exception {
        login("13900000241");
        // a consultation with 张律师, logged as the home page's practice tile logs it
        member("app/consultLogApi/auth/saveConsultLog.app?account=13800000001&consultType=%E5%A9%9A%E5%A7%BB%E5%AE%B6%E5%BA%AD&consultWay=online");
        ZhiXunListActivity list = start(ZhiXunListActivity.class, null).get();
        // Earlier recorded starts of the records screen are dropped before the row tap is checked.
        forgetStarted(list);
        RecyclerView rows = list.findViewById(R.id.recycler);
        View r = row(rows, 0);
        assertEquals("张律师", text(r, R.id.tv_user_name));
        assertEquals("婚姻家庭", text(r, R.id.tv_user_job));
        assertEquals("未沟通", text(r, R.id.tv_pingjia_tag));
        click(r.findViewById(R.id.item_parent));
        Intent open = started(list, ZhiXunPingJiaActivity.class);
        assertEquals("未评价", open.getStringExtra("pageType"));

        // The rating screen is built from the row's own extras, so it shows the same lawyer and
        // page type.
        ZhiXunPingJiaActivity rate = start(ZhiXunPingJiaActivity.class, open.getExtras()).get();
        await(() -> "张律师".equals(text(rate.getWindow().getDecorView(), R.id.tv_name)));
        assertEquals("咨询客户", text(rate.getWindow().getDecorView(), R.id.tv_type));
        EditText box = rate.findViewById(R.id.pingjia_content);
        assertEquals(android.text.InputType.TYPE_CLASS_TEXT, box.getInputType() & android.text.InputType.TYPE_MASK_CLASS);   // a text keyboard
        ((RatingBar) rate.findViewById(R.id.rating_num)).setRating(3f);
        ((EditText) rate.findViewById(R.id.pingjia_content)).setText("很专业");
        click(rate, R.id.submit);
        await(rate::isFinishing);
        assertEquals("评论成功", toast());
        assertEquals(102, shadowOf(rate).getResultCode());

        // Result code 102 is handed to the records screen through the shadow, which makes it
        // reload and mark the row as rated.
        shadowOf(list).receiveResult(open, 102, null);
        await(() -> "已评价".equals(text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.tv_pingjia_tag)));
        View rated = row(rows, 0);
        assertEquals("用户评价：很专业", text(rated, R.id.tv_pingjia_content));
        assertEquals(3f, ((RatingBar) rated.findViewById(R.id.rating_num)).getRating(), 0.01);

        click(rated.findViewById(R.id.item_parent));
        Intent again = started(list, ZhiXunPingJiaActivity.class);
        assertEquals("已评价", again.getStringExtra("pageType"));
        // Opened from a rated row, the screen shows the stored comment and stars read-only: the
        // rating bar is an indicator and there is no submit button.
        ZhiXunPingJiaActivity seen = start(ZhiXunPingJiaActivity.class, again.getExtras()).get();
        EditText comment = seen.findViewById(R.id.pingjia_content);
        await(() -> "很专业".equals(comment.getText().toString()));
        assertEquals(3f, ((RatingBar) seen.findViewById(R.id.rating_num)).getRating(), 0.01);
        assertTrue(((RatingBar) seen.findViewById(R.id.rating_num)).isIndicator());
        assertEquals(View.GONE, seen.findViewById(R.id.submit).getVisibility());
    }
}
