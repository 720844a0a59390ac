/*
 * Base activity for a phone-number registration screen. initData wires a UserVerify helper to call
 * back into this activity. getCode and Register check their inputs locally, and only when every
 * check passes do they show loading and hand the request to UserVerify. The four callbacks stop
 * loading and report the outcome as toasts or through Success. initTimeCount must run before a
 * code request succeeds, because SecurityCodeSuccess starts the countdown on msgCodeUtil.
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

public abstract class RegisterActivity extends BaseActivity implements UserVerify.SecurityCodeLisener,
        UserVerify.RegisterLisener {
    private UserVerify userVerify;
    /**
     * Stays null until initTimeCount is called, and SecurityCodeSuccess dereferences it.
     */
    private MsgCodeUtil msgCodeUtil;
    @Override
    public void initData() {
        super.initData();
        // Created here, so getCode and Register depend on initData having run first.
        userVerify= new UserVerify(this);
        userVerify.setSecurityCodeLisener(this);
        userVerify.setRegisterLisener(this);
    }

    /**
     * 初始化倒计时计时器
     * @param timeText
     */
    protected void initTimeCount(TextView timeText){
        msgCodeUtil = new MsgCodeUtil(timeText);
    }
    /**
     * 获取验证码
     * @param account
     */
    protected void getCode(String getTokenUrl, String msgCodeUrl, String account, String projectName, String msgType){
        // The empty check comes first so it gets its own message; the format check is left to
        // VerifyAccount.
        if(TextUtils.isEmpty(account)){
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        if(userVerify.VerifyAccount(account)){
            startLoading(true);
            userVerify.SecurityCode(getTokenUrl,  msgCodeUrl,  account,  projectName,  msgType);
        }else{
            Toast.makeText(this, "手机号格式有误", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 注册
     * @param phone
     */
    protected void Register(String url, String phone, String code, String password,String repessword){
        // Checks run in order and stop at the first failure, each showing one toast; loading
        // starts only after all of them pass.
        if(TextUtils.isEmpty(phone)){
            Toast.makeText(this, "账号不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        if(!userVerify.VerifyAccount(phone)){
            Toast.makeText(this, "手机号格式有误", Toast.LENGTH_LONG).show();
            return;
        }
        if(TextUtils.isEmpty(code)){
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        if(TextUtils.isEmpty(password)){
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        if(!userVerify.VerifyPassword(password)){
            Toast.makeText(this, "密码必须为6到12个字符", Toast.LENGTH_LONG).show();
            return;
        }
        if(TextUtils.isEmpty(repessword)){
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        // Exact, case-sensitive string comparison.
        if(!password.equals(repessword)){
            Toast.makeText(this, "两次输入的密码不相同", Toast.LENGTH_LONG).show();
            return;
        }
        startLoading(true);
        // The password is passed before the code, unlike the order of this method's parameters.
        userVerify.Register(url, phone, password,code);
    }
    @Override
    public void SecurityCodeSuccess(Object data) {
        stopLoading();
        // The countdown starts only on success, so a failed request starts no timer.
        msgCodeUtil.startTime();
        // The response string is parsed into a UserVerifyBean, and its data field is shown.
        UserVerify.UserVerifyBean userVerifyBean=GsonUtil.BeanFormToJson((String) data, UserVerify.UserVerifyBean.class);
        Toast.makeText(this, String.valueOf(userVerifyBean.getData()), Toast.LENGTH_LONG).show();
    }


    @Override
    public void SecurityCodeFail(Object data) {
        stopLoading();
        // An IOException shows a network message and a String is parsed for its msg; any other
        // type only stops loading.
        if(data instanceof IOException){
            Toast.makeText(this, "网络异常", Toast.LENGTH_LONG).show();
        }else if(data instanceof String){
            UserVerify.UserVerifyBean userVerifyBean=GsonUtil.BeanFormToJson((String) data, UserVerify.UserVerifyBean.class);
            Toast.makeText(this, userVerifyBean.getMsg(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void RegisterSuccess(Object data) {
        stopLoading();
        // The raw response goes to the subclass unparsed.
        Success((String)data);
    }

    @Override
    public void RegisterFail(Object data) {
        stopLoading();
        if(data instanceof IOException){
            Toast.makeText(this, "网络异常", Toast.LENGTH_LONG).show();
        }else if(data instanceof String){
            UserVerify.UserVerifyBean userVerifyBean=GsonUtil.BeanFormToJson((String) data, UserVerify.UserVerifyBean.class);
            Toast.makeText(this, userVerifyBean.getMsg(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Receives the response string of a successful registration.
     */
    protected abstract void Success(String data);
}
