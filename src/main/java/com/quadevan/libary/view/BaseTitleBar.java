/*
 * Compound title bar that inflates its own layout into itself and exposes setters for a title and
 * three buttons: a left image button, a right image button and a right text button. The
 * constructor chain ends in the three-argument constructor, which inflates the layout and looks up
 * every child once. All setters then act on those cached views. The layout must contain every id
 * looked up here, or the matching setter throws NullPointerException.
 */
package com.quadevan.libary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadevan.libary.R;

/**
 * 通用标题栏：左边按钮(btn_title_left)、标题、右边图片按钮(btn_title_right)、右边文字按钮(btn_title_right2)。
 * 三个按钮默认都隐藏，需要的页面自己设为可见；点击事件的View id即为上述id。
 */
public class BaseTitleBar extends RelativeLayout {
    /**
     * 标题栏内容区域，沉浸式状态栏时给它加顶部padding
     */
    public View layout_title;
    private RelativeLayout leftLayout;
    private ImageView leftImage;
    private RelativeLayout rightLayout;
    private ImageView rightImage;
    private RelativeLayout rightLayout2;
    private TextView rightText;
    private TextView titleView;

    public BaseTitleBar(Context context) {
        this(context, null);
    }

    public BaseTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this as the root attaches the inflated views as children of this bar, so the
        // lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.base_title_bar, this);
        layout_title = findViewById(R.id.layout_title);
        leftLayout = findViewById(R.id.btn_title_left);
        leftImage = findViewById(R.id.iv_title_left);
        rightLayout = findViewById(R.id.btn_title_right);
        rightImage = findViewById(R.id.iv_title_right);
        rightLayout2 = findViewById(R.id.btn_title_right2);
        rightText = findViewById(R.id.tv_title_right2);
        titleView = findViewById(R.id.tv_title_bar);
    }

    /**
     * Changes only the text; the size and style come from the layout.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * Exposes the TextView for changes the setters do not cover, such as text size or typeface.
     */
    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Setting an image or a listener does not make the left button visible;
     * setLeftLayoutVisibility must also be called with View.VISIBLE.
     */
    public void setLeftImageResource(int resId) {
        leftImage.setImageResource(resId);
    }

    /**
     * The listener is set on the whole left container, so a tap anywhere in it fires, and the
     * clicked view's id is btn_title_left.
     */
    public void setLeftLayoutClickListener(OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setLeftLayoutVisibility(int visibility) {
        leftLayout.setVisibility(visibility);
    }

    public void setRightImageResource(int resId) {
        rightImage.setImageResource(resId);
    }

    /**
     * The listener goes on the btn_title_right container, not on the ImageView inside it.
     */
    public void setRightLayoutClickListener(OnClickListener listener) {
        rightLayout.setOnClickListener(listener);
    }

    public void setRightLayoutVisibility(int visibility) {
        rightLayout.setVisibility(visibility);
    }

    /**
     * 右边文字按钮的文字
     */
    public void setRightTxt(String text) {
        // The text goes to tv_title_right2, inside the second right container.
        rightText.setText(text);
    }

    /**
     * Methods ending in 2 act on the text button container btn_title_right2, not on the image
     * button.
     */
    public void setRightLayoutClickListener2(OnClickListener listener) {
        rightLayout2.setOnClickListener(listener);
    }

    public void setRightLayoutVisibility2(int visibility) {
        rightLayout2.setVisibility(visibility);
    }
}
