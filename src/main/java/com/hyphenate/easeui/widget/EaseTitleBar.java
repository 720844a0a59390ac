/*
 * Inflates a white title bar with a left back area, a title with a tag, and a right image button,
 * and keeps references to each part. Callers set the title and its colours, the tag text, and
 * click listeners for the left and right areas. Setting a right image also makes the right area
 * visible, and an empty tag hides the tag view.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadevan.libary.R;

/**
 * 聊天页标题栏：左边返回，中间标题和标签（如会员名），右边一个图标按钮。
 */
public class EaseTitleBar extends RelativeLayout {
    private View leftLayout;
    private View rightLayout;
    private ImageView rightImage;
    private TextView titleView;
    private TextView tagView;

    public EaseTitleBar(Context context) {
        this(context, null);
    }

    public EaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ease_widget_title_bar, this);
        // Set after super(context, attrs), so it overrides any background given in XML attributes.
        setBackgroundColor(Color.WHITE);
        leftLayout = findViewById(R.id.ease_left_layout);
        rightLayout = findViewById(R.id.ease_right_layout);
        rightImage = findViewById(R.id.ease_right_image);
        titleView = findViewById(R.id.ease_title);
        tagView = findViewById(R.id.ease_title_tag);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    /** 空文字时隐藏标签 */
    public void setTitleTagText(String text) {
        tagView.setText(text);
        // Null counts as empty too, so clearing the tag with null hides it.
        tagView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setTitleTagColor(int color) {
        tagView.setTextColor(color);
    }

    /** 设了图标才显示右边按钮 */
    public void setRightImageResource(int resId) {
        rightImage.setImageResource(resId);
        // Nothing in this class hides the right area again, so once an icon is set it stays shown.
        rightLayout.setVisibility(VISIBLE);
    }

    public void setLeftLayoutClickListener(OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
    }

    public void setRightLayoutClickListener(OnClickListener listener) {
        rightLayout.setOnClickListener(listener);
    }
}
