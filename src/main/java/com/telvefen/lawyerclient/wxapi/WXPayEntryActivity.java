/*
 * Receives WeChat's payment result. When a WXPay instance exists, its IWXAPI parses the launch
 * intent and calls onResp here, which forwards the error code to WXPay.onResp. The activity
 * finishes in every case, so it never stays on screen.
 */
package com.telvefen.lawyerclient.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.telvefen.lawyerclient.payment.weixin.WXPay;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付结果回调页
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (WXPay.getInstance() != null) {
            WXPay.getInstance().getWXApi().handleIntent(getIntent(), this);
        }
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        WXPay.getInstance().onResp(baseResp.errCode);
    }
}
