/*
 * Checks the home tab of MainActivity: which office is shown as adviser, where its links lead, the
 * practice tile's chat, switching to the home address, the nearer-office prompt, the profile form
 * shown after membership, and refreshing. Server state is set up with member calls and SharedUtils
 * keys such as officeUserId, currentLocation and home_officeUserId before home starts the screen
 * and waits for the office name. Dialogs are found through ShadowDialog, and started screens
 * through started.
 */
package com.telvefen.lawyerclient.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.quadevan.libary.util.cache.SharedUtils;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.MainActivity;
import com.telvefen.lawyerclient.activity.home.AnLiInfoActivity;
import com.telvefen.lawyerclient.activity.home.GengDuoLvSuoActivity;
import com.telvefen.lawyerclient.activity.home.LvSuoInfoActivity;
import com.telvefen.lawyerclient.activity.home.LvsuoAnLiActivity;
import com.telvefen.lawyerclient.activity.home.MyNameCardActivity;
import com.telvefen.lawyerclient.activity.home.TuanDuiChengYuanActivity;
import com.telvefen.lawyerclient.activity.home.ZhiXunListActivity;
import com.telvefen.lawyerclient.activity.login.LoginActivity;
import com.telvefen.lawyerclient.activity.session.SessionActivity;

import com.google.gson.JsonObject;
import com.telvefen.lawyerclient.activity.map.LocationActivity;
import com.telvefen.lawyerclient.activity.map.NavigationActivity;
import com.telvefen.lawyerclient.activity.my.HuiYuanGuanLiActivity;
import com.telvefen.lawyerclient.activity.web.WebActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeTabTest extends HomeTest {

    /**
     * Starts MainActivity and waits until the office name is filled, which marks the home data as
     * loaded. It then calls forgetStarted, so that each test checks only the screens its own taps
     * open.
     */
    private MainActivity home() throws InterruptedException {
        MainActivity main = start(MainActivity.class, null).get();
        TextView name = main.findViewById(R.id.tv_offer_name);
        await(() -> name.getText().length() > 0);
        forgetStarted(main);
        return main;
    }

    @Test
    public void homeTabShowsNearestOfficeAsAdviser() throws Exception {
        // With no adviser set, the nearest office, 101, is shown with a distance ending in km, two
        // team rows and two case rows. Its user id and office id are stored.
        login("13900000201");
        MainActivity main = home();
        assertEquals("北京正和律师事务所", text(main.getWindow().getDecorView(), R.id.tv_offer_name));
        assertEquals("北京市朝阳区", ((TextView) main.findViewById(R.id.tv_offers_loupan)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.tv_juli)).getText().toString().endsWith("km"));
        RecyclerView team = main.findViewById(R.id.tuandui_recycer);
        assertEquals("张律师", text(row(team, 0), R.id.tv_user_name));
        assertEquals(2, count(team));
        assertEquals(2, count(main.findViewById(R.id.anli_recycer)));
        assertEquals("101", SharedUtils.getParam("officeUserId", ""));
        assertEquals("1", SharedUtils.getParam("officeId", ""));
    }

    @Test
    public void homeLinksOpenTheirScreens() throws Exception {
        MainActivity main = home();
        // Each link must open its screen with the extras that screen reads: office 101 and the
        // guwen marker for the office detail, user 202 for the second team row, and case 401 for
        // the first case row.
        click(main, R.id.re_lvsuoinfo);
        Intent i = started(main, LvSuoInfoActivity.class);
        assertEquals("101", i.getStringExtra("officeUserId"));
        assertEquals("guwen", i.getStringExtra("guwen"));
        click(row(main.findViewById(R.id.tuandui_recycer), 1));
        assertEquals("202", started(main, MyNameCardActivity.class).getStringExtra("userId"));
        click(row(main.findViewById(R.id.anli_recycer), 0));
        assertEquals("401", started(main, AnLiInfoActivity.class).getStringExtra("id"));
        click(main, R.id.tv_chengyuan);
        started(main, TuanDuiChengYuanActivity.class);
        click(main, R.id.tv_lvsuo_anli);
        started(main, LvsuoAnLiActivity.class);
        // The navigation entry passes the office's own name and coordinates. The more-offices
        // entry further down passes the user's position and city instead.
        click(main, R.id.re_dingwei);
        Bundle nav = started(main, NavigationActivity.class).getExtras();
        assertEquals("北京正和律师事务所", nav.getString("cityName"));
        assertEquals("39.9087", nav.getString("lat"));
        assertEquals("116.4605", nav.getString("lon"));
        // the ad pages: "vip" opens membership, "imgText" the web page with the ad's content
        android.view.ViewGroup ads = main.findViewById(R.id.view_page);
        await(() -> ads.getChildCount() > 0);
        java.util.Map<String, Intent> opened = new java.util.HashMap<>();
        // Every ad page is clicked once, and the started screens are keyed by class name, so the
        // check does not depend on the order of the ad pages.
        for (int k = 0; k < ads.getChildCount(); k++) {
            click(ads.getChildAt(k));
            Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
            opened.put(next.getComponent().getClassName(), next);
        }
        assertTrue(opened.containsKey(HuiYuanGuanLiActivity.class.getName()));
        Intent web = opened.get(WebActivity.class.getName());
        assertEquals("图文详情", web.getStringExtra("pageType"));
        assertTrue(web.getStringExtra("content").contains("服务类别"));
        click(main, R.id.re_gengduo);
        Bundle b = started(main, GengDuoLvSuoActivity.class).getExtras();
        assertEquals("39.9087", b.getString("lat"));
        assertEquals("116.3975", b.getString("lon"));
        assertEquals("北京市", b.getString("polis"));
    }

    @Test
    public void practiceTileOpensChatWithReceptionLawyer() throws Exception {
        login("13900000202");
        MainActivity main = home();
        // The practice tile opens a chat with the office's reception lawyer. The start is awaited
        // because it does not follow the tap at once, and the lawyer's head picture path is stored
        // under toUserhead.
        click(main, R.id.ll_hetong);
        await(() -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null);
        Bundle b = started(main, SessionActivity.class).getExtras();
        assertEquals("13800000002", b.getString("username"));
        assertEquals("李律师", b.getString("remarks"));
        assertEquals("非会员", b.getString("vipname"));
        assertEquals("合同纠纷", b.getString("consultType"));
        assertEquals(BASE + "upload/attorney/202.png", SharedUtils.getParam("toUserhead", ""));
        // the consultation is on record: the records screen lists it
        ZhiXunListActivity list = start(ZhiXunListActivity.class, null).get();
        android.view.View r = row(list.findViewById(R.id.recycler), 0);
        assertEquals("李律师", text(r, R.id.tv_user_name));
        assertEquals("未沟通", text(r, R.id.tv_pingjia_tag));
    }

    @Test
    public void choosingHomeSwitchesToTheHomeAddressAdviser() throws Exception {
        login("13900000203");
        MainActivity main = home();
        // The left title button opens a location choice, and choosing home without a home address
        // asks to set one. Cancelling keeps currentLocation at "location". Confirming opens the
        // picker in modify mode and already switches currentLocation to "home".
        click(main, R.id.btn_title_left);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.jiating));
        click(dialogWith(R.id.message_content, "你还没有设置家庭地址是否现在设置").findViewById(R.id.cance));
        assertEquals("location", SharedUtils.getParam("currentLocation", ""));

        click(main, R.id.btn_title_left);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.jiating));
        click(dialogWith(R.id.message_content, "你还没有设置家庭地址是否现在设置").findViewById(R.id.confirm));
        Intent pick = started(main, LocationActivity.class);
        assertEquals("home", pick.getStringExtra("type"));
        assertEquals("modify", pick.getStringExtra("pageType"));
        assertEquals("home", SharedUtils.getParam("currentLocation", ""));

        // the picker saves a home address in Shanghai and keeps the office the server gives it
        JsonObject saved = member("app/userAttorneyApi/auth/changeAddress.app?type=home&address=%E6%B5%A6%E4%B8%9C&lat=31.2304&lon=121.4737&polis=%E4%B8%8A%E6%B5%B7%E5%B8%82&city=x")
                .getAsJsonObject("data");
        // With the home office ids stored, choosing home again must load office 103 as the
        // adviser.
        SharedUtils.setParam("home_officeUserId", saved.get("officeUserId").getAsString());
        SharedUtils.setParam("home_officeId", saved.get("officeId").getAsString());

        click(main, R.id.btn_title_left);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.jiating));
        TextView name = main.findViewById(R.id.tv_offer_name);
        await(() -> "上海浦江律师事务所".equals(name.getText().toString()));
        assertEquals("103", SharedUtils.getParam("officeUserId", ""));
    }

    @Test
    public void nearerOfficeForHomeIsOfferedAndTakenAsAdviser() throws Exception {
        login("13900000204");
        // home address in Haidian (nearest: office 102) but the home adviser is still office 101
        member("app/userAttorneyApi/auth/changeAddress.app?type=home&address=x&lat=39.9834&lon=116.3160&polis=%E5%8C%97%E4%BA%AC%E5%B8%82&city=x");
        member("app/userAttorneyApi/auth/setOffice.app?type=home&upAttorney=101");
        SharedUtils.setParam("currentLocation", "home");
        SharedUtils.setParam("home_officeUserId", "101");
        MainActivity main = home();
        // The expected prompt carries the distance the server reports for the recommended office
        // at the test position, so the text matches whatever the server computes. Confirming makes
        // office 102 the home adviser on the screen, in storage and on the server.
        click(dialogWith(R.id.message_content, "距离你" + member("app/attorneyOfficeApi/auth/findNewOfficeRecommend.app?type=home&lat=39.9087&lon=116.3975")
                .getAsJsonObject("data").getAsJsonObject("map").get("distance").getAsString() + "有新律所出现，是否设置为顾问")
                .findViewById(R.id.confirm));
        TextView name = main.findViewById(R.id.tv_offer_name);
        await(() -> "北京海淀明德律师事务所".equals(name.getText().toString()));
        assertEquals("设置成功", toast());
        assertEquals("102", SharedUtils.getParam("home_officeUserId", ""));
        assertEquals("102", member("app/user/findUserHome.app?upType=home").getAsJsonObject("data")
                .getAsJsonObject("officeMap").get("officeUserId").getAsString());
    }

    @Test
    public void profileFormAfterMembershipChecksAndSaves() throws Exception {
        login("13900000205");
        // A paid membership makes the home screen show the profile form dialog, which is
        // recognised by its et_number field.
        String vipLog = member("app/vipLogApi/auth/buyVip.app?vipId=801&payWay=alipay").getAsJsonObject("data").get("vipLogId").getAsString();
        assertTrue(server.markVipPaid(vipLog));
        MainActivity main = home();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_number) != null);
        android.app.Dialog form = ShadowDialog.getLatestDialog();
        click(form.findViewById(R.id.tv_jiating_dizhi));
        Intent pick = started(main, LocationActivity.class);
        assertEquals("home", pick.getStringExtra("type"));
        // the address picker answers with the chosen place
        Intent picked = new Intent().putExtra("building", "望京SOHO").putExtra("address", "北京市朝阳区望京街10号");
        // The picker's answer is delivered straight to the home fragment with request and result
        // code 180, and it fills the address field with the building name.
        main.getSupportFragmentManager().findFragmentByTag("home").onActivityResult(180, 180, picked);
        assertEquals("望京SOHO", text(form.getWindow().getDecorView(), R.id.tv_jiating_dizhi));
        ((EditText) form.findViewById(R.id.et_name)).setText("赵六");
        ((EditText) form.findViewById(R.id.et_number)).setText("12345");
        // The submits fail in order. A 5-digit number fails the id-number check. An 18-digit
        // number passes it, but the empty et_parment field fails the non-empty check. Once that
        // field is set, the form saves and closes.
        click(form.findViewById(R.id.submit));
        assertEquals("身份证号不合法", toast());
        ((EditText) form.findViewById(R.id.et_number)).setText("110101199003071234");
        click(form.findViewById(R.id.submit));
        assertEquals("参数不能为空", toast());
        ((EditText) form.findViewById(R.id.et_parment)).setText("3");
        click(form.findViewById(R.id.submit));
        await(() -> "信息保存成功".equals(toast()));
        assertTrue(!form.isShowing());
        assertEquals("赵六", member("app/user/auth/findUserInfo.app").getAsJsonObject("data").get("realName").getAsString());
        assertEquals("0", member("app/user/findUserHome.app").getAsJsonObject("data").get("isPerfect").getAsString());
    }

    @Test
    public void pullToRefreshShowsTheAdviserChosenElsewhere() throws Exception {
        login("13900000206");
        MainActivity main = home();
        // the office detail screen made office 103 the adviser meanwhile
        member("app/userAttorneyApi/auth/setOffice.app?type=location&upAttorney=103");
        SharedUtils.setParam("officeUserId", "103");
        // A pull refresh reads the stored officeUserId again, so the screen switches to office 103
        // and stores its office id, 3.
        pull(main.findViewById(R.id.refresh), false);
        TextView name = main.findViewById(R.id.tv_offer_name);
        await(() -> "上海浦江律师事务所".equals(name.getText().toString()));
        assertEquals("3", SharedUtils.getParam("officeId", ""));
    }

    @Test
    public void guestIsSentToLoginFromTilesAndLocation() throws Exception {
        // Without login, the practice tile shows the login prompt and opens LoginActivity, and the
        // location button opens LoginActivity too.
        MainActivity main = home();
        click(main, R.id.ll_hunying);
        assertEquals("请登陆", toast());
        started(main, LoginActivity.class);
        click(main, R.id.btn_title_left);
        started(main, LoginActivity.class);
    }

    @Test
    public void networkLossWhileSavingTheFormOrTakingTheOfferedAdviserClosesTheSpinner() throws Exception {
        // Sets up the profile form and the nearer-office prompt together, so that both requests
        // can fail once the server stops.
        login("13900000207");
        String vipLog = member("app/vipLogApi/auth/buyVip.app?vipId=801&payWay=alipay").getAsJsonObject("data").get("vipLogId").getAsString();
        assertTrue(server.markVipPaid(vipLog));
        member("app/userAttorneyApi/auth/changeAddress.app?type=home&address=x&lat=39.9834&lon=116.3160&polis=%E5%8C%97%E4%BA%AC%E5%B8%82&city=x");
        member("app/userAttorneyApi/auth/setOffice.app?type=home&upAttorney=101");
        SharedUtils.setParam("currentLocation", "home");
        SharedUtils.setParam("home_officeUserId", "101");
        String far = member("app/attorneyOfficeApi/auth/findNewOfficeRecommend.app?type=home&lat=39.9087&lon=116.3975")
                .getAsJsonObject("data").getAsJsonObject("map").get("distance").getAsString();
        MainActivity main = home();
        android.app.Dialog offer = dialogWith(R.id.message_content, "距离你" + far + "有新律所出现，是否设置为顾问");
        await(() -> form() != null);
        android.app.Dialog form = form();
        click(form.findViewById(R.id.tv_jiating_dizhi));
        Intent picked = new Intent().putExtra("building", "望京SOHO").putExtra("address", "北京市朝阳区望京街10号");
        main.getSupportFragmentManager().findFragmentByTag("home").onActivityResult(180, 180, picked);
        ((EditText) form.findViewById(R.id.et_name)).setText("赵六");
        ((EditText) form.findViewById(R.id.et_number)).setText("110101199003071234");
        ((EditText) form.findViewById(R.id.et_parment)).setText("3");

        // With the server stopped, submitting shows the loading dialog, which must close when the
        // request fails with the network toast. The prompt's confirm must then show and close the
        // same dialog object.
        server.stop();
        click(form.findViewById(R.id.submit));
        android.app.Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        await(() -> !spinner.isShowing());
        assertEquals("网络异常", toast());
        click(offer.findViewById(R.id.confirm));
        assertTrue(spinner.isShowing());
        await(() -> !spinner.isShowing());
    }

    /** The profile form dialog, once shown. */
    private static android.app.Dialog form() {
        // Scans the dialogs shown so far and returns the first one that is still showing and has
        // an et_number field, or null if there is none.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.et_number) != null) return d;
        }
        return null;
    }

    @Test
    public void pullToRefreshBeforeAnyPositionEndsOnceTheHomeIsLoaded() throws Exception {
        // Denying both location permissions on the application makes checkSelfPermission report
        // them as denied when the first request is answered.
        String[] where = {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app).denyPermissions(where);
        MainActivity main = start(MainActivity.class, null).get();
        answerPermissions(main);   // the user denies the location: the home loads without a position
        TextView name = main.findViewById(R.id.tv_offer_name);
        await(() -> name.getText().length() > 0);
        android.view.View refresh = main.findViewById(R.id.refresh);
        pull(refresh, false);   // asks again, and this time the user allows it
        org.robolectric.Shadows.shadowOf(app).grantPermissions(where);
        answerPermissions(main);
        // The pull must end with the header's done text once the second permission answer lets the
        // home load, instead of staying in the refreshing state.
        header(refresh, "刷新完成");
    }

    /** Answers the screen's latest permission request as the permissions now stand. */
    private static void answerPermissions(MainActivity main) {
        // The main looper is idled first so that the screen has issued its request. The shadow
        // only records the request, so the results are built from checkSelfPermission for each
        // permission and passed to onRequestPermissionsResult by hand.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest r = org.robolectric.Shadows.shadowOf(main).getLastRequestedPermission();
        int[] results = new int[r.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) results[i] = main.checkSelfPermission(r.requestedPermissions[i]);
        main.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
    }
}
