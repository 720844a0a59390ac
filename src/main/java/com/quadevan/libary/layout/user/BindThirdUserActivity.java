/*
 * Binds a third-party account to a phone number. initData creates a UserVerify and registers this
 * activity for the SMS-code and binding callbacks. The subclass must call initData before getCode
 * or ThirdBindService, and initTimeCount before a code succeeds, since both methods use these
 * fields. Each request method checks its input, shows a toast and returns on the first failure.
 * Otherwise it opens the loading dialog and calls UserVerify, and every callback closes the
 * dialog. A successful bind is passed to ThirdBindSuccess.
 */
package com.quadevan.libary.layout.user;

import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.quadevan.libary.base.activity.BaseActivity;
import com.quadevan.libary.util.app.MsgCodeUtil;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.util.verify.UserVerify;

import java.io.IOException;

/**
 * 也三方账号绑定
 */

public abstract class BindThirdUserActivity extends BaseActivity implements UserVerify.SecurityCodeLisener, UserVerify.ThirdPartyLisener {
    private UserVerify userVerify;
    private MsgCodeUtil msgCodeUtil;

    @Override
    public void initData() {
        super.initData();
        userVerify = new UserVerify(this);
        userVerify.setSecurityCodeLisener(this);
        userVerify.setThirdPartyLisener(this);
    }

    /**
     * The TextView given here is the one the resend countdown drives. Without this call,
     * SecurityCodeSuccess has no msgCodeUtil.
     */
    protected void initTimeCount(TextView code) {
        msgCodeUtil = new MsgCodeUtil(code);
    }

    /**
     * 发送短信验证码
     *
     * @param getTokenUrl
     * @param msgCodeUrl
     * @param account
     * @param projectName
     * @param msgType
     */
    protected void getCode(String getTokenUrl, String msgCodeUrl, String account, String projectName, String msgType) {
        // Checks run in order: empty account, then format through VerifyAccount. No request is
        // made and no loading is shown when either fails.
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_LONG).show();
            return;
        } else if (!userVerify.VerifyAccount(account)) {
            Toast.makeText(this, "手机号格式有误", Toast.LENGTH_LONG).show();
            return;
        }
        // Loading starts only once validation passes, and both security-code callbacks stop it.
        startLoading(true);
        userVerify.SecurityCode(getTokenUrl, msgCodeUrl, account, projectName, msgType);
    }

    @Override
    public void SecurityCodeSuccess(Object json) {
        stopLoading();
        // The countdown starts only after the server accepts the request, so a failed send leaves
        // the button free for another try.
        msgCodeUtil.startTime();
        // The success body is parsed as UserVerifyBean, and its data field is shown as text.
        UserVerify.UserVerifyBean verifyBean = GsonUtil.BeanFormToJson((String) json, UserVerify.UserVerifyBean.class);
        Toast.makeText(this, String.valueOf(verifyBean.getData()), Toast.LENGTH_LONG).show();
    }

    @Override
    public void SecurityCodeFail(Object object) {
        stopLoading();
        // The failure arrives as an IOException for network errors or as a String response body
        // for server errors. Any other type only closes the loading dialog.
        if (object instanceof IOException) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_LONG).show();
        } else if (object instanceof String) {
            UserVerify.UserVerifyBean verifyBean = GsonUtil.BeanFormToJson((String) object, UserVerify.UserVerifyBean.class);
            Toast.makeText(this, verifyBean.getMsg(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * 第三方绑定服务号
     *
     * @param url
     * @param account
     * @param thirdId
     * @param security_code
     * @param loginType
     */
    protected void ThirdBindService(String url, String account, String thirdId, String security_code, String loginType) {
        // Validation order: empty account, account format, then an empty security code. thirdId
        // and loginType are not checked here.
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_LONG).show();
            return;
        } else if (!userVerify.VerifyAccount(account)) {
            Toast.makeText(this, "手机号格式有误", Toast.LENGTH_LONG).show();
            return;
        } else if (TextUtils.isEmpty(security_code)) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        startLoading(true);
        userVerify.BindThirdParty(url, account, thirdId, security_code, loginType);
    }

    /**
     * 绑定成功 回调数据
     *
     * @param json
     */
    protected abstract void ThirdBindSuccess(String json);

    @Override
    public void ThirdPartySuccess(Object json) {
        stopLoading();
        // The success payload is cast to String, so the verifier must deliver the raw response
        // body.
        ThirdBindSuccess((String) json);
    }

    @Override
    public void ThirdPartyFail(Object object) {
        // Failures are handled the same way as code-request failures: a network toast, or the msg
        // field parsed from the server body.
        stopLoading();
        if (object instanceof IOException) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_LONG).show();
        } else if (object instanceof String) {
            UserVerify.UserVerifyBean verifyBean = GsonUtil.BeanFormToJson((String) object, UserVerify.UserVerifyBean.class);
            Toast.makeText(this, verifyBean.getMsg(), Toast.LENGTH_LONG).show();
        }
    }
}
