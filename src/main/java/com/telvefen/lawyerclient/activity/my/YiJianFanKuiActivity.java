/*
 * Collects feedback text and sends it to the server through MyModel. Pressing the right title
 * button trims the input, rejects it if empty, shows a loading indicator and sends it with request
 * type 1. backData parses the reply and either closes the screen on success or shows the server's
 * message, while backFail shows a network error. Touches outside the focused field can hide the
 * soft keyboard.
 */
package com.telvefen.lawyerclient.activity.my;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.my.model.MyModel;
import com.telvefen.lawyerclient.activity.session.entity.Entity;
import com.quadevan.libary.base.activity.BaseActivity;
import com.quadevan.libary.layout.model.BaseModel;
import com.quadevan.libary.util.app.HideInputUtil;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.view.BaseTitleBar;

import java.io.IOException;

/**
 *  意见反馈
 * Feedback screen. It sends the text from et_content when the right title button is pressed,
 * then closes if the save succeeds.
 */
public class YiJianFanKuiActivity extends BaseActivity implements View.OnClickListener, BaseModel.BackDataLisener<String> {

    private BaseTitleBar title_bar;
    private EditText et_content;
    private MyModel model;

    @Override
    public void initView() {
        super.initView();
        // addListener registers this activity on the model, so the model has to exist before that
        // runs.
        model = new MyModel(this);
        title_bar = findViewById(R.id.title_bar);
        title_bar.setTitle("意见反馈");

        et_content = findViewById(R.id.et_content);
        title_bar.setTitleColor(Color.parseColor("#FF292929"));
        title_bar.setBackgroundColor(Color.parseColor("#ffffff"));
        title_bar.setLeftLayoutVisibility(View.VISIBLE);
        title_bar.setLeftImageResource(R.drawable.back);

        title_bar.setRightLayoutVisibility2(View.VISIBLE);
        title_bar.setRightTxt("提交");

        setStateColor(true);
        setImmerseLayout(title_bar.layout_title);

    }

    @Override
    public int findViewByLayout() {
        return R.layout.activity_yi_jian_fan_kui;
    }

    @Override
    public void addListener() {
        super.addListener();
        title_bar.setLeftLayoutClickListener(this);
        title_bar.setRightLayoutClickListener2(this);
        model.setBackDataLisener(this);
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
        }
    }

    private void getInputValue() {
        String content = et_content.getText().toString().trim();
        // Whitespace-only input trims to empty and is stopped here with a toast, so no request is
        // sent.
        if (TextUtils.isEmpty(content)){
            ToastUtils.showToast("内容不能为空", Toast.LENGTH_LONG);
            return;
        }
        //添加网路请求
        startLoading(false,true);//saveYiJian
        // Type 1 ties the reply to case 1 in backData.
        model.saveYiJian(1,content);  //意见反馈

    }

    @Override
    public void backData(String data, int type) {
        switch (type){
            case 1:     //意见反馈
                stopLoading();
                Entity entity =GsonUtil.BeanFormToJson(data, Entity.class);
                // resultState "1" means the feedback was accepted, and the screen then closes.
                // Otherwise the screen stays open with the text kept, so it can be sent again.
                if (entity.getResultState().equals("1")){
                    ToastUtils.showToast("提交成功", Toast.LENGTH_LONG);
                    finish();
                }else {
                    ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
        }
    }

    @Override
    public void backFail(IOException e, int type) {
        ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);
        // Loading is stopped whatever the request type.
        stopLoading();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (HideInputUtil.isShouldHideInput(v, ev)) {
                HideInputUtil.hideSoftInput(v.getWindowToken(), this);
            }

        }
        // The event is always passed on, so the touched view still gets its normal handling.
        return super.dispatchTouchEvent(ev);

    }



}
