/*
 * Lets the user set a friend's display name. The field is pre-filled with the current name from
 * the intent, and the title bar's confirm button sends the trimmed text with the friend's id
 * through BookModel under request code 1. A success answer ends the screen with result code 100. A
 * failed request or a non-success state keeps the screen open and shows a message.
 */
package com.telvefen.lawyerclient.activity.session;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.session.entity.Entity;
import com.telvefen.lawyerclient.activity.session.model.BookModel;
import com.quadevan.libary.base.activity.BaseActivity;
import com.quadevan.libary.layout.model.BaseModel;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.view.BaseTitleBar;

import java.io.IOException;

public class SetingFriendActivity extends BaseActivity implements View.OnClickListener, BaseModel.BackDataLisener<String> {
    private BaseTitleBar title_bar;
    private EditText et_username;
    private BookModel model;
    private String userName;
    /**
     * Friend identifier from the intent, sent unchanged with the new name.
     */
    private String id;

    @Override
    public int findViewByLayout() {
        return R.layout.activity_seting_friend;
    }

    @Override
    public void initView() {
        super.initView();
        model = new BookModel(this);
        title_bar = findViewById(R.id.title_bar);
        userName = getIntent().getStringExtra("userName");
        id = getIntent().getStringExtra("id");
        title_bar.setTitleColor(Color.parseColor("#FF292929"));
        title_bar.setBackgroundColor(Color.parseColor("#ffffff"));
        title_bar.setTitle("设置好友");
        title_bar.setLeftLayoutVisibility(View.VISIBLE);
        title_bar.setLeftImageResource(R.drawable.back);
        title_bar.setRightLayoutVisibility2(View.VISIBLE);
        title_bar.setRightTxt("确定");
        setStateColor(true);
        setImmerseLayout(title_bar.layout_title);
        et_username = findViewById(R.id.et_username);
        if (!TextUtils.isEmpty(userName)) {
            et_username.setText(userName);
            // Puts the cursor at the end of the pre-filled name.
            et_username.setSelection(et_username.getText().toString().length());
        }
    }

    @Override
    public void addListener() {
        super.addListener();
        model.setBackDataLisener(this);
        title_bar.setLeftLayoutClickListener(this);
        title_bar.setRightLayoutClickListener2(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_left:
                finish();
                break;
            case R.id.btn_title_right2:
                getInputValue();
                break;
            default:
                break;
        }
    }

    private void getInputValue() {
        String nickname = et_username.getText().toString().trim();
        // Blank or whitespace-only input is rejected here, so no request is sent and no loading
        // view is shown.
        if (TextUtils.isEmpty(nickname)) {
            ToastUtils.showToast("昵称不能为空", Toast.LENGTH_LONG);
            return;
        }
        // The request goes out before the loading view appears; backData and backFail both stop
        // it.
        model.ModifyUserName(1, id, nickname);
        startLoading(false);
    }

    @Override
    public void backData(String json, int type) {
        switch (type) {
            case 1:
                stopLoading();
                Entity entity = GsonUtil.BeanFormToJson(json, Entity.class);
                // Only a resultState of "1" counts as success; the caller receives 100 as the
                // result code in onActivityResult.
                if (entity.getResultState().equals("1")) {
                    ToastUtils.showToast("修改成功", Toast.LENGTH_LONG);
                    setResult(100);
                    finish();
                } else {
                    ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void backFail(IOException e, int type) {
        // Stops the loading view whatever the request code, since this screen only sends code 1.
        stopLoading();
        ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);
    }
}
