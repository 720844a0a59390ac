/*
 * Shows and hides one reusable dialog holding a ProgressBar for a given Context. The dialog is
 * created lazily on the first show and then reused, with its cancel settings applied again on
 * every call.
 */
package com.quadevan.libary.util.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.quadevan.libary.R;

/**
 * 加载中弹窗
 */
public class LoadingUtil {
    private Context context;
    private Dialog dialog;

    public LoadingUtil(Context context) {
        this.context = context;
    }

    /**
     * @param unablecancle true 不可取消（返回键、点击外部都不关闭）
     */
    public void startProgressDialog(boolean unablecancle) {
        // true means neither the back key nor an outside touch closes the dialog; false allows
        // only the back key.
        startProgressDialog(!unablecancle, false);
    }

    public void startProgressDialog(boolean cancelable, boolean canceledOnTouchOutside) {
        // 只能在未结束的Activity上显示
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        if (dialog == null) {
            // Built once with the dialog style and a bare ProgressBar as its content.
            dialog = new Dialog(context, R.style.dialog);
            dialog.setContentView(new ProgressBar(context));
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // The check keeps a second call from showing the dialog twice.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void stopProgressDialog() {
        // Calling this when nothing is showing does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
