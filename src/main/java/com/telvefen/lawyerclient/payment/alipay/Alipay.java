/*
 * Runs a payment through the Alipay SDK's PayTask on a new background thread, then hands the
 * outcome to a callback on the main thread. The SDK's resultStatus string picks exactly one
 * callback method. Each getInstance call makes a new object, and the context must be an Activity
 * because it is cast for PayTask.
 */
package com.telvefen.lawyerclient.payment.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝支付：在子线程调起PayTask，按resultStatus在主线程回调
 */
public class Alipay {
    public static final int ERROR_RESULT = 1;   //支付结果解析错误
    public static final int ERROR_PAY = 2;      //支付失败
    public static final int ERROR_NETWORK = 3;  //网络连接错误

    private final Context context;
    /**
     * Bound to the main looper so callbacks can touch views no matter which thread runs doPay.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Alipay(Context context) {
        this.context = context;
    }

    public static Alipay getInstance(Context context) {
        return new Alipay(context);
    }

    /**
     * @param orderInfo 服务端签好的订单信息
     */
    public void doPay(final String orderInfo, final AlipayResultCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until a result comes back, so it runs here, off the main thread.
                final Map<String, String> result = new PayTask((Activity) context).payV2(orderInfo, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null map or missing key goes to onError(ERROR_RESULT). For example,
                        // "6002" gives onError(ERROR_NETWORK), and any unlisted status such as
                        // "4000" gives ERROR_PAY.
                        String status = result == null ? null : result.get("resultStatus");
                        if (status == null) {
                            callBack.onError(ERROR_RESULT);
                        } else if (status.equals("9000")) {
                            callBack.onSuccess();
                        } else if (status.equals("8000")) {
                            callBack.onDealing();
                        } else if (status.equals("6001")) {
                            callBack.onCancel();
                        } else if (status.equals("6002")) {
                            callBack.onError(ERROR_NETWORK);
                        } else {
                            callBack.onError(ERROR_PAY);
                        }
                    }
                });
            }
        }).start();
    }

    public interface AlipayResultCallBack {
        void onSuccess();

        void onDealing();

        void onError(int error_code);

        void onCancel();
    }
}
