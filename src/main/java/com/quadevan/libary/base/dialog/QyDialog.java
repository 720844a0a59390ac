/*
 * Wraps an AlertDialog whose content comes from a layout resource, with helpers to fill in its
 * views and wire them up. Both constructors create the dialog at once, with R.style.dialog or a
 * caller style, so cancel rules and the dismiss listener can be set before showing. Each Show or
 * ShowLocation variant calls show(), keeps the window in a field and sets layoutId as its content.
 * getView, setText and setOnclickLinsener read that field, so they must follow a Show call. Every
 * Show sets the content again, so lookups and listeners belong after the latest Show.
 */
package com.quadevan.libary.base.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quadevan.libary.R;
import com.quadevan.libary.util.tools.ScreenUtil;

public class QyDialog {
    private Context context;
    private int layoutId;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private Window window;

    public QyDialog(Context context, int layoutId) {
        builder = new AlertDialog.Builder(context, R.style.dialog);
        dialog = builder.create();
        this.layoutId = layoutId;
        this.context = context;
    }

    /**
     * @Description 如果不想使用默认样式 传入自定义
     */
    public QyDialog(Context context, int layoutId, int style) {
        builder = new AlertDialog.Builder(context, style);
        dialog = builder.create();
        this.layoutId = layoutId;
        this.context = context;
    }

    /**
     * @Description 设置点击其他位置， 返回键是否能关闭Dialog
     */
    public void setCanceMethed(boolean canceledOnTouchOutside, boolean cancelable) {
        // Outside taps and the back key are set apart: (false, true) keeps the dialog open on an
        // outside tap but lets the back key close it.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setCancelable(cancelable);

    }

    /**
     * @return View
     * @Description 得到Dialog上某个Id的View，注意在窗体显示后调用
     */
    public View getView(int id) {
        // Returns null for an id that the layout does not contain.
        return window.findViewById(id);
    }

    /**
     * Pairs texts[i] with ids[i]; ids must be at least as long as texts or
     * ArrayIndexOutOfBoundsException is thrown, and each id must name a TextView.
     */
    public void setText(String[] texts, int[] ids) {
        for (int i = 0; i < texts.length; i++) {
            TextView textView = window.findViewById(ids[i]);
            textView.setText(texts[i]);
        }
    }

    /**
     * @Description 给某个View设置Text
     */
    public void setText(String text, int id) {
        TextView textView = window.findViewById(id);
        textView.setText(text);
    }

    /**
     * @Description 设置某些View的点击事件
     */
    public void setOnclickLinsener(View.OnClickListener click, int... ids) {
        for (int i = 0; i < ids.length; i++) {
            // All ids share one listener, so it has to tell the views apart by getId(). An id
            // missing from the layout makes findViewById return null and the call throw.
            window.findViewById(ids[i]).setOnClickListener(click);
        }
    }

    /**
     * @Description 隐藏Dialog
     */
    public void CloseDialog() {
        // dismiss() is called whether or not the dialog is showing.
        dialog.dismiss();
    }

    /**
     * @Description 显示Dialog
     */
    public void Show() {
        // show() comes before setContentView because AlertDialog puts in its own layout when first
        // shown, which would replace content set earlier.
        dialog.show();
        window = dialog.getWindow();
        window.setContentView(layoutId);
    }

    /**
     * @param gravity 显示的位置模式
     * @Description 底部弹出时占满屏幕小
     */
    public void Show(int gravity) {
        dialog.show();
        window = dialog.getWindow();
        // AlertDialog flags its window FLAG_ALT_FOCUSABLE_IM when it has no input view of its own.
        // Clearing the flag lets text fields in layoutId raise the soft keyboard; Show() and
        // ShowLocation leave it set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(layoutId);
        window.setGravity(gravity);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
    }


    /**
     * @param gravity   显示的位置
     * @param animResId 动画样式
     * @Description 显示Dialog
     */
    public void Show(int gravity, int animResId) {
        dialog.show();
        window = dialog.getWindow();
        window.setContentView(layoutId);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setGravity(gravity);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        window.setWindowAnimations(animResId);
    }


    /**
     * @param gravity 显示的位置
     * @param ratio   高度占屏幕的百分比
     * @Description 显示Dialog
     */
    public void Show(int gravity, int animResId, float ratio) {
        dialog.show();
        window = dialog.getWindow();
        window.setContentView(layoutId);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setGravity(gravity);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height is screen[1] times ratio, truncated: 1920 with ratio 0.6 gives a window 1152
        // pixels tall.
        int[] screen = ScreenUtil.getScreenDisplay(context);
        attributes.height = (int) (screen[1] * ratio);
        window.setAttributes(attributes);
        window.setWindowAnimations(animResId);
    }

    /**
     * @Description 全屏显示
     */
    public void Show(int gravity, int animResId, Context context) {
        dialog.show();
        window = dialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(layoutId);
        window.setGravity(gravity);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Both dimensions are MATCH_PARENT, so the window covers the whole screen.
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        window.setWindowAnimations(animResId);
    }


    /**
     * @Description ShowDialog显示在某个位置
     * @param gravity   模式
     * @param location_x x坐标
     * @param location_y y坐标
     */
    public void ShowLocation(int width, int height, int gravity, int location_x, int location_y) {
        dialog.show();
        window = dialog.getWindow();
        window.setContentView(layoutId);
        window.setGravity(gravity);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // width and height are used as given, so they may be pixel sizes or the MATCH_PARENT and
        // WRAP_CONTENT constants.
        attributes.width = width;
        attributes.height = height;
        // x and y are offsets from the edge chosen by gravity, not absolute screen coordinates.
        attributes.x = location_x;
        attributes.y = location_y;
        window.setAttributes(attributes);
    }


    public void setOnDismiss(DialogInterface.OnDismissListener listener) {

        // The listener runs on every dismissal, including a cancel by the back key or an outside
        // tap.
        dialog.setOnDismissListener(listener);

    }
}
