package com.telvefen.lawyerclient.my;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.telvefen.lawyerclient.AppTest;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.my.HuiYuanGuanLiActivity;
import com.telvefen.lawyerclient.activity.my.fragment.GouMaiJiLuFragment;
import com.telvefen.lawyerclient.activity.my.fragment.HuiYuanCardFragment;
import com.telvefen.lawyerclient.activity.web.WebActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;

import static com.telvefen.lawyerclient.my.Screens.dialogView;
import static com.telvefen.lawyerclient.my.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MembershipTest extends AppTest {

    private static RecyclerView list(HuiYuanGuanLiActivity a, Class<? extends Fragment> tab) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return f.getView().findViewById(R.id.recycler);
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    @Test
    public void buyingACardLeavesItUnpaidWhenAlipayOrWechatDoNotPay() throws Exception {
        login("13900000341");
        HuiYuanGuanLiActivity a = start(HuiYuanGuanLiActivity.class, null).get();
        RecyclerView cards = list(a, HuiYuanCardFragment.class);
        await(() -> cards.getChildCount() == 2);
        assertEquals("家庭法律顾问卡", text(cards.getChildAt(0), R.id.tv_vipName));
        assertEquals("¥ 199", text(cards.getChildAt(0), R.id.tv_huiyuan_jiage));

        click(cards.getChildAt(0).findViewById(R.id.ll_fuwu));
        Intent service = started(a, WebActivity.class);
        assertEquals("服务内容", service.getStringExtra("pageType"));
        assertEquals("801", service.getStringExtra("vipPayId"));
        assertEquals("199", service.getStringExtra("vipPrice"));
        assertEquals("1", service.getStringExtra("isbuy"));
        assertEquals("[{\"field\":\"家庭成员人数\"}]", service.getStringExtra("writeField"));

        click(a, R.id.ll_fuwu);
        assertEquals("你还没有购买会员，是否现在购买", ((android.widget.TextView) dialogView(R.id.message_content)).getText().toString());

        click(cards.getChildAt(0));
        assertEquals("¥199", ((android.widget.TextView) dialogView(R.id.tv_jine)).getText().toString());
        click(dialogView(R.id.submit));
        await(() -> "支付取消".equals(toast()));

        ShadowToast.reset();
        click(cards.getChildAt(1));
        click(dialogView(R.id.weixin));
        click(dialogView(R.id.submit));
        await(() -> toast() != null);
        assertEquals("支付错误", toast());

        // both orders stay unpaid: no membership and no purchase in the history
        assertEquals("0", post(true, "app/vipLogApi/auth/findUserVip.app").getAsJsonObject("data").get("isVip").getAsString());
        RecyclerView history = list(a, GouMaiJiLuFragment.class);
        await(() -> history.getAdapter().getItemCount() == 6);
        assertEquals(0, post(true, "app/vipLogApi/auth/findVipLogList.app").getAsJsonObject("data").getAsJsonArray("listMap").size());
    }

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
}
