/*
 * Wraps the WeChat Open SDK payment call and hands its result back to the caller. The two-argument
 * getInstance builds an IWXAPI registered with the app id and keeps it in a static field. doPay
 * turns the server's JSON into a PayReq, sends it, and keeps the callback. WXPayEntryActivity then
 * fetches the instance with getInstance() and passes WeChat's error code to onResp, which reports
 * to that callback. So getInstance(context, appid) and doPay must both run before a result comes
 * back.
 */
package com.telvefen.lawyerclient.payment.weixin;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付：调起微信客户端，结果由WXPayEntryActivity转回
 */
public class WXPay {
    public static final int ERROR_PAY_PARAM = 1;  //支付参数错误
    public static final int ERROR_PAY = 2;  //支付失败或未安装微信

    /**
     * Replaced on every two-argument getInstance call; the no-argument getInstance returns null
     * until the first such call.
     */
    private static WXPay mWXPay;
    private final IWXAPI mWXApi;
    /**
     * Holds one pending payment at a time: a second doPay before a result replaces the first
     * callback, and onResp clears it.
     */
    private WXPayResultCallBack mCallback;

    private WXPay(Context context, String wx_appid) {
        // The API is created without an app id; registerApp on the next line binds the id.
        mWXApi = WXAPIFactory.createWXAPI(context, null);
        mWXApi.registerApp(wx_appid);
    }

    public static WXPay getInstance(Context context, String wx_appid) {
        mWXPay = new WXPay(context, wx_appid);
        return mWXPay;
    }

    public static WXPay getInstance() {
        return mWXPay;
    }

    public IWXAPI getWXApi() {
        return mWXApi;
    }

    /**
     * @param pay_param 服务端返回的支付参数(json)
     */
    public void doPay(String pay_param, WXPayResultCallBack callback) {
        mCallback = callback;
        try {
            // Any malformed JSON, and any of the seven keys below that is missing, throws
            // JSONException, so the caller gets ERROR_PAY_PARAM and no request is sent.
            JSONObject param = new JSONObject(pay_param);
            PayReq req = new PayReq();
            req.appId = param.getString("appid");
            req.partnerId = param.getString("partnerid");
            req.prepayId = param.getString("prepayid");
            req.packageValue = param.getString("package");
            req.nonceStr = param.getString("noncestr");
            req.timeStamp = param.getString("timestamp");
            req.sign = param.getString("sign");
            // sendReq returning false is reported at once as ERROR_PAY through the callback
            // argument.
            if (!mWXApi.sendReq(req)) {
                callback.onError(ERROR_PAY);
            }
        } catch (JSONException e) {
            callback.onError(ERROR_PAY_PARAM);
        }
    }

    /**
     * 微信支付结果（WXPayEntryActivity调用）
     */
    public void onResp(int error_code) {
        // With no pending doPay callback, the result is dropped.
        if (mCallback == null) {
            return;
        }
        // ERR_OK maps to onSuccess and ERR_USER_CANCEL to onCancel; every other code, including
        // ERR_COMM, becomes onError(ERROR_PAY).
        if (error_code == BaseResp.ErrCode.ERR_OK) {
            mCallback.onSuccess();
        } else if (error_code == BaseResp.ErrCode.ERR_USER_CANCEL) {
            mCallback.onCancel();
        } else {
            mCallback.onError(ERROR_PAY);
        }
        // Clearing the callback means a repeated result for the same payment is ignored.
        mCallback = null;
    }

    public interface WXPayResultCallBack {
        void onSuccess();

        void onError(int error_code);

        void onCancel();
    }
}
