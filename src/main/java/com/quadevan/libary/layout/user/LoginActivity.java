/*
 * Handles login and the remember-password option. initData creates the UserVerify and registers
 * for login callbacks, and Login validates the input before sending. On success the account is
 * always cached, and the password is cached only when the stored remember flag is true; then
 * LoginSuccessed runs. getRemeberStatus reads the flag back to set the checkbox and, when it is
 * set, fills the saved account and password.
 */
package com.quadevan.libary.layout.user;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.quadevan.libary.base.activity.BaseActivity;
import com.quadevan.libary.util.cache.SharedUtils;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.util.verify.UserVerify;

import java.io.IOException;

/**
 * 登录界面
 */

public abstract class LoginActivity extends BaseActivity implements UserVerify.LoginLisener {
    /**
     * These strings are the storage keys. Renaming any of them makes earlier saved values
     * unreachable.
     */
    private final String USER_ACCOUNT = "uaerAccount";
    private final String USER_PASSWORD = "userPassword";
    private final String USER_REMEMBER = "remember";
    private UserVerify userVerify;
    private Handler handler;
    private String userAccount, userPassword;

    @Override
    public void initData() {
        super.initData();
        userVerify = new UserVerify(this);
        userVerify.setLoginLisener(this);
    }

    /**
     * 登录
     *
     * @param url
     * @param account
     * @param password
     */
    protected void Login(String url, String account, String password) {
        // Checks run in order: empty account, format, empty password, then password rule. The
        // first failure toasts and no request is sent.
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(this, "账号不能为空", Toast.LENGTH_LONG).show();
            return;
        } else if (!userVerify.VerifyAccount(account)) {
            Toast.makeText(this, "手机号格式有误", Toast.LENGTH_LONG).show();
            return;
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_LONG).show();
            return;
        } else if (!userVerify.VerifyPassword(password)) {
            Toast.makeText(this, "密码必须为6到12个字符", Toast.LENGTH_LONG).show();
            return;
        }
        // Kept in fields because the request is asynchronous, and CacheUserInfo needs them when
        // LoginSuccess arrives.
        userAccount = account;
        userPassword = password;
        startLoading(true);
        userVerify.Login(url, account, password);
    }

    @Override
    public void LoginSuccess(Object json) {
        stopLoading();
        //用户账号本地存储，勾选记住密码时也存储密码
        CacheUserInfo();
        // The cache is written before the subclass callback, so LoginSuccessed can already read
        // the stored account.
        LoginSuccessed((String) json);
    }

    /**
     * 登录成功
     *
     * @param json
     */
    protected abstract void LoginSuccessed(String json);

    @Override
    public void LoginFail(Object object) {
        stopLoading();
        if (object instanceof IOException) {
            Toast.makeText(this, "网络错误", Toast.LENGTH_LONG).show();
        } else if (object instanceof String) {
            UserVerify.UserVerifyBean verifyBean = GsonUtil.BeanFormToJson((String) object, UserVerify.UserVerifyBean.class);
            Toast.makeText(this, verifyBean.getMsg(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 存储是否记住密码  false  不记住， true  记住
     *
     * @param isChecked
     */
    protected void WriteRememberStatus(boolean isChecked) {
        // Stored at once, and CacheUserInfo reads it back at login time, so it must be written
        // before the login succeeds to affect that login.
        SharedUtils.setParam(USER_REMEMBER, isChecked);
    }

    /**
     * 获取当前用户记住密码的状态
     *
     * @param cbox
     */
    protected void getRemeberStatus(CheckBox cbox, EditText uname, EditText pwd) {
        // No stored value counts as false, so on a fresh install the box is unchecked and the
        // fields are left empty.
        boolean isCheck = (boolean) SharedUtils.getParam(USER_REMEMBER, false);
        if (isCheck) {
            cbox.setChecked(true);
            RememberPassword(uname, pwd);
        } else {
            cbox.setChecked(false);
        }
    }

    /**
     * 记住密码
     */
    private void RememberPassword(EditText unameView, EditText pwdView) {
        String name = (String) SharedUtils.getParam(USER_ACCOUNT, "");
        String pwd = (String) SharedUtils.getParam(USER_PASSWORD, "");
        // The fields are filled only when an account is stored, and the password field then gets
        // whatever was saved, possibly empty.
        if (!TextUtils.isEmpty(name)) {
            unameView.setText(name);
            pwdView.setText(pwd);
        }
    }

    /**
     * 缓存用户账号；密码只在勾选记住密码时存储，否则清除已存的密码
     */
    private void CacheUserInfo() {
        SharedUtils.setParam(USER_ACCOUNT, userAccount);
        // The remember flag is read from storage, not from the checkbox, so only the last value
        // written by WriteRememberStatus counts.
        SharedUtils.setParam(USER_PASSWORD, (boolean) SharedUtils.getParam(USER_REMEMBER, false) ? userPassword : null);
    }
}
