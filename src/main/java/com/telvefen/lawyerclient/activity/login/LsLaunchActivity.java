/*
 * Splash screen that decides where to send the user once the launch phase ends. If a token is
 * stored but the chat client reports no earlier login, it clears the stored login data and opens
 * LoginActivity. Otherwise it opens MainActivity. LeadPage and onFinish apply the same routing,
 * and only LeadPage also shows a toast. On create, a stored token also triggers a login-count
 * report through HomeModel, using ids that RegisterActivity.WriteUserInfo saved.
 */
package com.telvefen.lawyerclient.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.MainActivity;
import com.telvefen.lawyerclient.activity.home.model.HomeModel;
import com.telvefen.lawyerclient.huanxin.HuanXin;
import com.quadevan.libary.layout.controller.LaunchActivity;
import com.quadevan.libary.layout.model.BaseModel;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.cache.SharedUtils;

import java.io.IOException;

public class LsLaunchActivity extends LaunchActivity {

    private HomeModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Initialises the chat SDK before the superclass setup runs, so later EMClient queries
        // find it ready.
        HuanXin.init(this);
        super.onCreate(savedInstanceState);

        // When the app already has a task and this screen is started again from the launcher icon,
        // it closes at once instead of stacking a second splash on top.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        model = new HomeModel(LsLaunchActivity.this);
        // Both callbacks are empty, so the result of the count report is ignored.
        model.setBackDataLisener(new BaseModel.BackDataLisener<String>() {
            @Override
            public void backData(String jsonBack, int flag) {
            }

            @Override
            public void backFail(IOException e, int flag) {
            }
        });
        // A non-empty token means a saved login; the report is sent with flag 1 and the saved
        // member and office ids.
        if (!TextUtils.isEmpty((String) SharedUtils.getParam("token", ""))) {
            //有记录
            String memberUserId = (String) SharedUtils.getParam("id", "");
            String officeId = (String) SharedUtils.getParam("officeUserId", "");
            model.saveLoginCount(1, memberUserId, officeId);
        }
    }

    @Override
    public void initView() {
        super.initView();
        setStateColor(true);
        setImmerseLayout();
    }

    @Override
    protected void LeadPage() {
        if (!TextUtils.isEmpty((String) SharedUtils.getParam("token", ""))) {
            //不为空
            if (!EMClient.getInstance().isLoggedInBefore()) {
                LoginActivity.CleanLoginData();
                ToastUtils.showToast("你的账号在别处登陆，请重新登陆", Toast.LENGTH_LONG);
                mystartActivity(LoginActivity.class);
                finish();
                return;
            }
        }else{
            // With no token, the default value "location" is stored, the same fallback
            // WriteUserInfo uses when the office user type is empty.
            SharedUtils.setParam("currentLocation", "location");
        }



        mystartActivity(MainActivity.class);
        finish();
    }

    @Override
    protected void onFinish() {

        if (!TextUtils.isEmpty((String) SharedUtils.getParam("token", ""))) {
            //不为空
            if (!EMClient.getInstance().isLoggedInBefore()) {
                LoginActivity.CleanLoginData();
                mystartActivity(LoginActivity.class);
                finish();
                return;
            }
        }else{
            SharedUtils.setParam("currentLocation", "location");
        }
        mystartActivity(MainActivity.class);
        finish();
    }

    @Override
    public int findViewByLayout() {
        return R.layout.activity_ls_launch;
    }

    /**
     * Left empty so the back key cannot leave the splash screen early.
     */
    @Override
    public void onBackPressed() {

    }
}
