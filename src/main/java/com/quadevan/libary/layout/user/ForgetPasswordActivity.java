/*
 * Resets a forgotten password in two steps: getCode sends an SMS code, and ForgetPwd submits the
 * account, code and new password. initData must run first, because it creates the UserVerify and
 * registers this activity for both callback sets. initTimeCount must be called before a code
 * succeeds, because the countdown uses the TextView it stores. Each request opens the loading
 * dialog, and every callback closes it. A successful reset is passed to the abstract Success.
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
 * 忘记密码
 */

public abstract class ForgetPasswordActivity extends BaseActivity implements UserVerify.ForgetPasswordLisener, UserVerify.SecurityCodeLisener {
    private UserVerify userVerify;
    private MsgCodeUtil msgCodeUtil;

    @Override
    public void initData() {
        super.initData();
        userVerify = new UserVerify(this);
        userVerify.setSecurityCodeLisener(this);
        userVerify.setForgetPasswordLisener(this);
    }

    /**
     * The countdown drives the TextView passed here. SecurityCodeSuccess depends on this having
     * been called.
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
        // The first check that fails shows a toast and returns, so no request goes out and no
        // loading dialog opens.
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_LONG).show();
            return;
        } else if (!userVerify.VerifyAccount(account)) {
            Toast.makeText(this, "手机号格式有误", Toast.LENGTH_LONG).show();
            return;
        }
        startLoading(true);
        userVerify.SecurityCode(getTokenUrl, msgCodeUrl, account, projectName, msgType);
    }

    @Override
    public void SecurityCodeSuccess(Object json) {
        stopLoading();
        // The resend countdown begins only after a successful send, so a failed request can be
        // retried at once.
        msgCodeUtil.startTime();
        // The response is parsed as UserVerifyBean, and its data value is turned into text for the
        // toast.
        UserVerify.UserVerifyBean verifyBean = GsonUtil.BeanFormToJson((String) json, UserVerify.UserVerifyBean.class);
        Toast.makeText(this, String.valueOf(verifyBean.getData()), Toast.LENGTH_LONG).show();
    }

    @Override
    public void SecurityCodeFail(Object object) {
        stopLoading();
        // An IOException means a network failure. A String is a server reply whose msg is shown.
        // Other payloads only close the dialog.
        if (object instanceof IOException) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_LONG).show();
        } else if (object instanceof String) {
            UserVerify.UserVerifyBean verifyBean = GsonUtil.BeanFormToJson((String) object, UserVerify.UserVerifyBean.class);
            Toast.makeText(this, verifyBean.getMsg(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 忘记密码
     *
     * @param url
     * @param account
     * @param security_code
     * @param password
     */
    protected void ForgetPwd(String url, String account, String security_code, String password) {
        // Checks run in order: account empty, account format, code empty, password empty, then
        // password rule. Only the first failure is reported.
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_LONG).show();
            return;
        } else if (!userVerify.VerifyAccount(account)) {
            Toast.makeText(this, "手机号格式有误", Toast.LENGTH_LONG).show();
            return;
        } else if (TextUtils.isEmpty(security_code)) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_LONG).show();
            return;
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_LONG).show();
            return;
        } else if (!userVerify.VerifyPassword(password)) {
            // The toast text states the length rule, but the decision itself comes from
            // UserVerify.VerifyPassword.
            Toast.makeText(this, "密码必须为6到12个字符", Toast.LENGTH_LONG).show();
            return;
        }
        startLoading(true);
        userVerify.FindPassword(url, account, security_code, password);
    }

    /**
     * 忘记密码成功
     *
     * @param json
     */
    protected abstract void Success(String json);

    @Override
    public void FindPasswordSuccess(Object json) {
        stopLoading();
        // The payload is cast to String before Success, so the verifier must deliver the raw
        // response body.
        Success((String) json);
    }

    @Override
    public void FindPasswordFail(Object object) {
        stopLoading();
        if (object instanceof IOException) {
            // This failure path uses the message "网络错误", while the code-request path uses "网络异常".
            Toast.makeText(this, "网络错误", Toast.LENGTH_LONG).show();
        } else if (object instanceof String) {
            UserVerify.UserVerifyBean verifyBean = GsonUtil.BeanFormToJson((String) object, UserVerify.UserVerifyBean.class);
            Toast.makeText(this, verifyBean.getMsg(), Toast.LENGTH_LONG).show();
        }
    }
}
