// Stand-in for the Easemob SDK's EMOptions (init options).
package com.hyphenate.chat;

public class EMOptions {
    private boolean autoLogin = true;

    /** 默认 true：init 时恢复上次登录的账号并开始收消息 */
    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public boolean getAutoLogin() {
        return autoLogin;
    }
}
