/*
 * Shows one consultation record, looked up by id, and lets the client rate it with stars and text,
 * or view an earlier rating read-only. initView reads the id and pageType extras. When pageType is
 * 已评价, it locks the rating bar, hides submit and blocks typing; otherwise it starts at five stars.
 * initData fetches the record with request code 1, whose callback fills the views through
 * setViewData. Submit posts the rating with code 2; on success it sets result 102 and finishes,
 * which the list screen answers with a reload.
 */
package com.telvefen.lawyerclient.activity.home;

import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.easeui.utils.ImageLoadUtils;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.home.entity.JiLuInfoEntity;
import com.telvefen.lawyerclient.activity.home.model.HomeModel;
import com.telvefen.lawyerclient.activity.session.entity.Entity;
import com.quadevan.libary.base.activity.BaseActivity;
import com.quadevan.libary.layout.model.BaseModel;
import com.quadevan.libary.util.app.HideInputUtil;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.view.BaseTitleBar;
import com.quadevan.libary.view.CircularImagView;

import java.io.IOException;

public class ZhiXunPingJiaActivity extends BaseActivity implements View.OnClickListener, BaseModel.BackDataLisener<String> {

    private BaseTitleBar title_bar;
    private CircularImagView user_icon;
    private TextView tv_pingtai;
    private TextView tv_zhongjie;
    private TextView tv_jianyi;
    private RatingBar rating_num;
    private EditText pingjia_content;
    private Button submit;
    /**
     * Record id from the caller, used both for the detail fetch and for the rating submission.
     */
    private String id;
    private HomeModel model;
    private TextView tv_type;
    private TextView tv_name;
    private TextView tv_time;
    /**
     * 已评价 selects read-only mode and any other value selects editable mode; the list screen sends
     * 已评价 or 未评价.
     */
    private String pageType;
    private TextView tv_pingjia_tag;
    private TextView tv_pingjia_tishi;

    @Override
    public void initView() {
        super.initView();
        model = new HomeModel(this);
        id = getIntent().getStringExtra("id");
        tv_pingjia_tishi = findViewById(R.id.tv_pingjia_tishi);
        pageType = getIntent().getStringExtra("pageType");
        title_bar = findViewById(R.id.title_bar);
        title_bar.setTitle("咨询评价");
        user_icon = (CircularImagView) findViewById(R.id.user_icon);
        tv_pingtai = (TextView) findViewById(R.id.tv_pingtai);
        tv_zhongjie = (TextView) findViewById(R.id.tv_zhongjie);
        tv_pingjia_tag = (TextView) findViewById(R.id.tv_pingjia_tag);
        tv_jianyi = (TextView) findViewById(R.id.tv_jianyi);
        title_bar.setTitleColor(Color.parseColor("#FF292929"));
        title_bar.setBackgroundColor(Color.parseColor("#ffffff"));
        title_bar.setLeftLayoutVisibility(View.VISIBLE);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        title_bar.setLeftImageResource(R.drawable.back);
        setStateColor(true);
        setImmerseLayout(title_bar.layout_title);
        rating_num = (RatingBar) findViewById(R.id.rating_num);
        pingjia_content = (EditText) findViewById(R.id.pingjia_content);
        submit = (Button) findViewById(R.id.submit);
        //评价状态
        if (pageType.equals("已评价")) {
            rating_num.setIsIndicator(true);
            submit.setVisibility(View.GONE);
            // TYPE_NULL gives the field no keyboard input type, so the evaluation shown here
            // cannot be typed over.
            pingjia_content.setInputType(InputType.TYPE_NULL);
            tv_pingjia_tag.setVisibility(View.GONE);
            tv_pingjia_tishi.setText("评价内容");
        } else {
            // Editable mode starts at five stars; setViewData may later replace this with the
            // server's score.
            rating_num.setRating(5);
            rating_num.setIsIndicator(false);
            submit.setVisibility(View.VISIBLE);
            pingjia_content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
            tv_pingjia_tag.setVisibility(View.VISIBLE);
            tv_pingjia_tishi.setText("填写评价");
        }
    }

    @Override
    public void initData() {
        super.initData();
        // The overlay is closed in the code 1 callback, on both success and failure.
        startLoading(false, true);
        model.ZhiXunInfo(1, id);
    }

    @Override
    public void addListener() {
        super.addListener();
        title_bar.setLeftLayoutClickListener(this);
        submit.setOnClickListener(this);
        model.setBackDataLisener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_left:
                finish();
                break;
            case R.id.submit:
                getInputValue();
                break;
        }
    }

    private void getInputValue() {
        // The rating is truncated to a whole number, so 4.5 stars is sent as "4".
        String starNum = String.valueOf((int) rating_num.getRating());
        String content = pingjia_content.getText().toString().trim();
        // The content is trimmed first, so input made only of spaces is sent as an empty string.
        String contentValue = TextUtils.isEmpty(content) ? "" : content;
        // The overlay is closed in the code 2 callback, on both success and failure.
        startLoading(false);
        model.savePinlun(2, id, contentValue, starNum);
    }

    @Override
    public void backData(String json, int requestCode) {
        switch (requestCode) {
            case 1:
                stopLoading();
                JiLuInfoEntity jiLuInfoEntity = GsonUtil.BeanFormToJson(json, JiLuInfoEntity.class);
                if (jiLuInfoEntity.getResultState().equals("1")) {
                    // The map may be null, in which case setViewData returns without touching any
                    // view.
                    setViewData(jiLuInfoEntity.getData().getMap());
                } else {
                    ToastUtils.showToast(jiLuInfoEntity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 2:
                stopLoading();
                Entity entity = GsonUtil.BeanFormToJson(json, Entity.class);
                if (entity.getResultState().equals("1")) {
                    ToastUtils.showToast("评论成功", Toast.LENGTH_LONG);
                    // The list screen does not check 102; it reloads on any return from its
                    // request 133.
                    setResult(102);
                    finish();
                } else {
                    ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
        }
    }

    @Override
    public void backFail(IOException e, int requestCode) {
        ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);
        if (requestCode == 1) {
            stopLoading();
        } else if (requestCode == 2) {
            stopLoading();
        }
    }

    private void setViewData(JiLuInfoEntity.DataBean.MapBean mapBean) {
        if (mapBean == null) {
            return;
        }
        ImageLoadUtils.showImageView(this, R.drawable.ic_stub, "http://203.0.113.10:8088/attorney/" + mapBean.getAttorneyHeadImg(), user_icon);
        // Falls back to the account when no attorney name is present.
        tv_name.setText(TextUtils.isEmpty(mapBean.getAttorneyName()) ? mapBean.getAccount() : mapBean.getAttorneyName());
        if (TextUtils.isEmpty(mapBean.getClientType())) {
            tv_type.setVisibility(View.GONE);
        } else {
            String clientType = mapBean.getClientType();
            // Maps client-type codes to labels. An unrecognised non-empty code still makes the
            // view visible, showing its existing text.
            if (clientType.equals("consul")) {
                tv_type.setText("咨询客户");
            } else if (clientType.equals("target")) {
                tv_type.setText("意向客户");
            } else if (clientType.equals("vip")) {
                tv_type.setText("报案客户");
            }
            tv_type.setVisibility(View.VISIBLE);
        }
        tv_time.setText(TextUtils.isEmpty(mapBean.getCreateTime()) ? "" : mapBean.getCreateTime());
        tv_zhongjie.setText(TextUtils.isEmpty(mapBean.getSumup()) ? "" : mapBean.getSumup());
        tv_jianyi.setText(TextUtils.isEmpty(mapBean.getOffer()) ? "" : mapBean.getOffer());
        if (TextUtils.isEmpty(mapBean.getSysOffer())) {
            tv_pingtai.setVisibility(View.GONE);
        } else {
            tv_pingtai.setVisibility(View.VISIBLE);
            tv_pingtai.setText(mapBean.getSysOffer());
        }
        // Scores arrive as a string: an empty value gives 5 stars, and "3" gives 3.0.
        rating_num.setRating(TextUtils.isEmpty(mapBean.getScores()) ? 5 : Float.parseFloat(mapBean.getScores()));
        pingjia_content.setText(TextUtils.isEmpty(mapBean.getEvaluateContent()) ? "" : mapBean.getEvaluateContent());
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Acts only on ACTION_DOWN, so the check runs once per gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (HideInputUtil.isShouldHideInput(v, ev)) {
                HideInputUtil.hideSoftInput(v.getWindowToken(), ZhiXunPingJiaActivity.this);
            }
        }
        // The event is passed on in every case, so the tap still reaches its target after the
        // keyboard is hidden.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public int findViewByLayout() {
        return R.layout.activity_zhi_xun_ping_jia;
    }
}
