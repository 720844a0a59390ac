/*
 * Edits one profile field chosen by the integer "type" extra, which sets the title, a length cap
 * and the request key: 100 nickname, 101 real name, 102 ID number. A character counter follows
 * each edit. Saving trims the text, rejects empty input, checks an ID number against SENGFENGZHEG,
 * and sends a one-key map through MyModel.saveUerInfo with tag 1. On a successful reply it returns
 * the saved text under "value" with the type as result code and closes. A touch outside the
 * focused input may hide the keyboard.
 */
package com.telvefen.lawyerclient.activity.my;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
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
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditTextActivity extends BaseActivity implements View.OnClickListener, BaseModel.BackDataLisener<String> {
    /******************UI*************************/
    private BaseTitleBar title_bar;
    private EditText input;
    private TextView current_number, text_count;
    /******************DATA*************************/
    private int type;
    private String value;
    private MyModel model;
    //身份证号校验正则
    private String SENGFENGZHEG = "^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$";

    @Override
    public int findViewByLayout() {
        return R.layout.activity_edit_text;
    }

    @Override
    public void initView() {
        super.initView();
        model = new MyModel(this);
        // The extras bundle must exist. A missing type reads as 0, which matches no branch below,
        // so no title or cap is set.
        type = getIntent().getExtras().getInt("type");
        // value must be non-null because equals is called on it. "--" is treated as a placeholder,
        // so the field then starts empty.
        value = getIntent().getStringExtra("value");
        title_bar = (BaseTitleBar) findViewById(R.id.title_bar);
        title_bar.setTitleColor(Color.parseColor("#ffffff"));
        title_bar.setBackgroundColor(Color.parseColor("#FF374761"));
        title_bar.setLeftLayoutVisibility(View.VISIBLE);
        title_bar.setLeftImageResource(R.drawable.edit_dele);
        title_bar.setRightLayoutVisibility(View.VISIBLE);
        title_bar.setRightImageResource(R.drawable.edit_save);
        setStateColor(true);
        setImmerseLayout(title_bar.layout_title);

        input = (EditText) findViewById(R.id.input);
        current_number = (TextView) findViewById(R.id.current_number);
        text_count = (TextView) findViewById(R.id.text_count);
        if (!value.equals("--")) {
            input.setText(value);
        }
        if (type == 100) {
            title_bar.setTitle("修改昵称");
            // The counter shows current length against the cap; for example, value "Tom" shows "3"
            // next to "/15".
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
            text_count.setText("/" + String.valueOf(15));
            if (value.equals("--")) {
                current_number.setText("" + input.getText().toString().length());
            }
            current_number.setText("" + input.getText().toString().length());

        } else if (type == 101) {
            title_bar.setTitle("真实姓名");
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
            text_count.setText("/" + String.valueOf(15));
            current_number.setText("" + input.getText().toString().length());

        } else if (type == 102) {
            title_bar.setTitle("身份证号");
            // 18 is also the exact length that the ID pattern accepts.
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
            text_count.setText("/" + String.valueOf(18));
            current_number.setText("" + input.getText().toString().length());

        }
    }

    @Override
    public void addListener() {
        super.addListener();
        model.setBackDataLisener(this);
        title_bar.setLeftLayoutClickListener(this);
        title_bar.setRightLayoutClickListener(this);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter is refreshed from the full text on each edit, so pastes and
                // deletions are counted too.
                current_number.setText(String.valueOf(s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_left:
                finish();
                break;
            case R.id.btn_title_right:
                getInputValue();
                break;
        }
    }

    private void getInputValue() {
        String text = input.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showToast("信息不能为空", Toast.LENGTH_LONG);
            return;
        }
        // value is set before the request, so backData returns exactly the trimmed text that was
        // sent.
        value = text;
        HashMap<String, String> params = new HashMap<>();
        if (type == 100) {
            params.put("nickname", text);
        } else if (type == 101) {
            params.put("realName", text);
        } else if (type == 102) {
            // The pattern takes exactly 18 characters: a non-zero digit and five digits, a century
            // part (18, 19, or 2 or 3 plus a digit), two year digits, month 01 to 12, day 01 to
            // 31, three digits, then a digit or X/x. For example, an input with month 13 is
            // rejected before any request.
            if (!VerifyText(SENGFENGZHEG,text)){
                ToastUtils.showToast("身份证号不合法", Toast.LENGTH_LONG);
                return;
            }
            params.put("idCard", text);
        }
        // The indicator is cleared in backData for tag 1 or in backFail.
        startLoading(false);
        model.saveUerInfo(1, params);
    }

    @Override
    public void backData(String data, int tag) {
        if (tag == 1) {
            stopLoading();
            Entity entity = GsonUtil.BeanFormToJson(data, Entity.class);
            if (entity.getResultState().equals("1")) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("value", value);
                intent.putExtras(bundle);
                // The result code is the type (100 to 102), so the caller can tell which field
                // changed.
                setResult(type, intent);
                finish();
            } else {
                ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void backFail(IOException e, int tag) {
        ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);
        if (tag == 1) {
            stopLoading();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // HideInputUtil decides whether this press counts as outside the focused view; the
            // event is still dispatched normally afterwards.
            if (HideInputUtil.isShouldHideInput(v, ev)) {
                HideInputUtil.hideSoftInput(v.getWindowToken(), this);
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    public boolean VerifyText(String regex, String text) {
        // The pattern is compiled on each call, and matches requires the whole text to fit it, not
        // just a substring.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);
        return matcher.matches();
    }
}
