/*
 * Shows a QR code for the string passed in the launching intent under the key "id". initView binds
 * the title bar and the image view, and initData styles the title and renders the code.
 * addListener then makes the title's left button go back.
 */
package com.quadevan.libary.layout.controller;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.quadevan.libary.R;
import com.quadevan.libary.base.activity.BaseActivity;
import com.quadevan.libary.util.app.EncodingHandler;
import com.quadevan.libary.util.tools.ScreenUtil;
import com.quadevan.libary.view.BaseTitleBar;

/**
 * 二维码页面
 */

public class QRcodeActivity extends BaseActivity implements View.OnClickListener {
    private BaseTitleBar title;
    private ImageView ivQrimg;

    @Override
    public int findViewByLayout() {
        return R.layout.activity_qrcode;
    }

    @Override
    public void initView() {
        super.initView();
        title = findViewById(R.id.title);
        ivQrimg = findViewById(R.id.iv_qrimg);
    }

    @Override
    public void initData() {
        super.initData();
        title.setTitle("二维码");
        // The immersive layout is applied to the title bar's own layout, and the bar is made
        // transparent with white text so it sits over the page background.
        setImmerseLayout(title.layout_title);
        title.setTitleColor(Color.WHITE);
        title.setBackgroundColor(Color.TRANSPARENT);
        title.setLeftImageResource(R.drawable.btn_back);
        title.setLeftLayoutVisibility(View.VISIBLE);
        // A missing "id" key gives an empty string, which is then encoded as it is.
        String content = getIntent().getExtras().getString("id", "");
        // 193 dp is converted to pixels so the code has the same physical size on every screen
        // density; at density 2.0 this is about 386 px.
        int dimension = ScreenUtil.dip2px(this, 193);
        try {
            // If encoding throws WriterException, the stack trace is printed and the ImageView
            // keeps whatever it showed before.
            Bitmap bitmap = EncodingHandler.createQRCode(content, dimension);  //生成二维码图片
            ivQrimg.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addListener() {
        super.addListener();
        title.setLeftLayoutClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The title bar's left layout is expected to hold the view with id btn_title_left. Clicks
        // from other views are ignored.
        if (v.getId() == R.id.btn_title_left) {
            onBackPressed();
        }
    }
}
