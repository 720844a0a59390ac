/*
 * Tests WebActivity as driven by its extras. pageType sets the title, agreement types fetch their
 * text, and "服务内容" shows the content extra, either as HTML data or, when it is a URL, as a loaded
 * page. With isbuy "1" a submit button opens a pay dialog that shows vipPrice. After a successful
 * payment, a second dialog asks for the fields that writeField and the j_/z_/s_ extras describe.
 * PayTask.setNextResultForTest picks the outcome of the next payment, and the server is then asked
 * whether the member became a VIP.
 */
package com.telvefen.lawyerclient.web;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.telvefen.lawyerclient.AppTest;
import com.telvefen.lawyerclient.activity.map.LocationActivity;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.web.WebActivity;
import com.telvefen.lawyerclient.session.Http;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WebActivity: agreement pages chosen by pageType, and the VIP purchase pay path. */
public class WebPageTest extends AppTest {

    private static WebActivity open(Bundle b) {
        // Runs the activity through setup with the bundle as its extras; null is never passed
        // here.
        return start(WebActivity.class, b).get();
    }

    private static String title(WebActivity a) {
        return ((TextView) a.findViewById(R.id.tv_title_bar)).getText().toString();
    }

    private static String html(WebActivity a) {
        // Gives null before any loadDataWithBaseURL, so callers that load text asynchronously
        // await it first.
        return shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void agreementPageLoadsItsTextByPageType() throws Exception {
        Bundle b = new Bundle();
        b.putString("pageType", "隐私协议");
        WebActivity privacy = open(b);
        assertEquals("隐私协议", title(privacy));
        // Agreement pages have no buy button.
        assertEquals(View.GONE, privacy.findViewById(R.id.submit).getVisibility());
        // The agreement text arrives after the request, not in onCreate.
        await(() -> shadowOf((WebView) privacy.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL() != null);
        assertTrue(html(privacy).contains("<h3>隐私政策</h3>"));
    }

    @Test
    public void vipPurchaseOrdersAndStaysUnpaidWhenAlipayNeverAnswers() throws Exception {
        login("13900000451");
        Bundle b = new Bundle();
        b.putString("pageType", "服务内容");
        b.putString("isbuy", "1");
        b.putString("vipPayId", "801");
        b.putString("vipPrice", "199");
        b.putString("content", "<p>家庭法律顾问一年</p>");
        b.putString("writeField", "[]");
        WebActivity a = open(b);
        assertEquals("服务内容", title(a));
        assertTrue(html(a).contains("家庭法律顾问一年"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.submit).getVisibility());

        click(a, R.id.submit);
        Dialog pay = ShadowDialog.getLatestDialog();
        // The price is shown with ¥ in front of vipPrice, so "199" becomes "¥199".
        assertEquals("¥199", ((TextView) pay.findViewById(R.id.tv_jine)).getText().toString());
        click(pay.findViewById(R.id.submit));
        // No pay result was set for this test, and the attempt ends with this toast.
        await(() -> "支付取消".equals(toast()));
        String vip = post(true, "app/vipLogApi/auth/findUserVip.app").toString();
        // The response is the assertion message, so a failure prints it.
        assertTrue(vip, vip.contains("\"isVip\":\"0\""));
        assertTrue(post(true, "app/vipLogApi/auth/findVipLogList.app", "pageIndex", "1", "pageSize", "10")
                .toString().contains("\"listMap\":[]"));
        assertTrue(!a.isFinishing());
    }

    @Test
    public void paidPurchaseAsksForDetailsSentForTheOrder() throws Exception {
        login("13900000453");
        Bundle b = new Bundle();
        b.putString("pageType", "服务内容");
        b.putString("isbuy", "1");
        b.putString("vipPayId", "801");
        b.putString("vipPrice", "199");
        b.putString("writeField", "[{\"field\":\"紧急联系人\"}]");
        WebActivity a = open(b);
        PayTask.setNextResultForTest("9000");   // this one payment goes through
        click(a, R.id.submit);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.submit));
        await(() -> "支付成功".equals(toast()));
        // After a success, the newest dialog is the details form.
        Dialog info = ShadowDialog.getLatestDialog();

        click(info.findViewById(R.id.tv_jiating_dizhi));
        Intent pick = started(a, LocationActivity.class);
        // The picker is asked for the home address.
        assertEquals("home", pick.getStringExtra("type"));
        Intent home = new Intent().putExtra("address", "北京市北京市东城区东长安街").putExtra("building", "天安门广场")
                .putExtra("lat", "39.9055").putExtra("lng", "116.3976");
        // The picker's reply arrives with result code 180 and its address extras.
        shadowOf(a).receiveResult(pick, 180, home);
        // The field shows the building extra, not the full address.
        assertEquals("天安门广场", ((TextView) info.findViewById(R.id.tv_jiating_dizhi)).getText().toString());
        ((TextView) info.findViewById(R.id.et_name)).setText("赵六");
        ((TextView) info.findViewById(R.id.et_number)).setText("11010519900307");
        ((TextView) info.findViewById(R.id.et_parment)).setText("赵七 13700000000");
        click(info.findViewById(R.id.submit));
        // A 14-digit ID number is refused before anything is sent.
        assertEquals("身份证账号不合法", toast());
        ((TextView) info.findViewById(R.id.et_number)).setText("110105199003071234");
        click(info.findViewById(R.id.submit));
        // all details reach the server, which still holds the order unpaid: no payment notice came from Alipay here
        await(() -> "该会员订单尚未支付".equals(toast()));
        assertTrue(!a.isFinishing());
    }

    @Test
    public void detailsSendTheHomeAddressPassedInWhenThePickerIsNotReopened() throws Exception {
        login("13900000454");
        // Saves a home address on the server first; its addressId goes in as j_id.
        String id = post(true, "app/userAttorneyApi/auth/changeAddress.app", "type", "home", "address", "北京市北京市东城区王府井大街255号",
                "lat", "39.9147", "lon", "116.4109", "polis", "北京市", "city", "王府井百货大楼")
                .getAsJsonObject("data").get("addressId").getAsString();
        Bundle b = new Bundle();
        b.putString("pageType", "服务内容");
        b.putString("isbuy", "1");
        b.putString("vipPayId", "801");
        b.putString("vipPrice", "199");
        b.putString("writeField", "[]");
        b.putString("j_id", id);
        b.putString("j_dizhi", "北京市北京市东城区王府井大街255号");
        b.putString("j_city", "王府井百货大楼");
        b.putString("z_name", "赵六");
        b.putString("s_number", "110105199003071234");
        WebActivity a = open(b);
        PayTask.setNextResultForTest("9000");
        click(a, R.id.submit);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.submit));
        await(() -> "支付成功".equals(toast()));
        Dialog info = ShadowDialog.getLatestDialog();
        // The form is prefilled from j_city without opening the picker.
        assertEquals("王府井百货大楼", ((TextView) info.findViewById(R.id.tv_jiating_dizhi)).getText().toString());
        click(info.findViewById(R.id.submit));
        // the home address passes the server's check; the order itself is still unpaid here
        await(() -> "该会员订单尚未支付".equals(toast()));
    }

    @Test
    public void wechatPayWithoutTheWechatAppEndsInAPayError() throws Exception {
        login("13900000452");
        Bundle b = new Bundle();
        b.putString("pageType", "服务内容");
        b.putString("isbuy", "1");
        b.putString("vipPayId", "802");
        b.putString("vipPrice", "999");
        b.putString("content", "<p>企业法律顾问</p>");
        WebActivity a = open(b);
        click(a, R.id.submit);
        Dialog pay = ShadowDialog.getLatestDialog();
        // Choosing WeChat instead of the default pay method.
        click(pay.findViewById(R.id.weixin));
        click(pay.findViewById(R.id.submit));
        await(() -> "支付错误".equals(toast()));
        String vip = post(true, "app/vipLogApi/auth/findUserVip.app").toString();
        // The failed WeChat payment leaves the member without VIP.
        assertTrue(vip, vip.contains("\"isVip\":\"0\""));
    }

    @Test
    public void notBuyableCardHasNoButtonAndUrlContentLoadsAsAPage() throws Exception {
        Bundle b = new Bundle();
        b.putString("pageType", "服务内容");
        // isbuy "0" hides the buy button even on a service page.
        b.putString("isbuy", "0");
        b.putString("content", "https://example.com/vip.html");
        WebActivity a = open(b);
        assertEquals(View.GONE, a.findViewById(R.id.submit).getVisibility());
        // Content starting with a URL is loaded as a page rather than as HTML data.
        assertEquals("https://example.com/vip.html", shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
