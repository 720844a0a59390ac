/*
 * Wraps account-related HTTP calls (password or SMS-code login, registration, sending SMS codes,
 * third-party binding and login, password change and reset) together with regex checks for phone
 * numbers and passwords. Each request method builds or takes a parameter map and sends it through
 * the OkHttpManager obtained in the constructor. It then parses the response text into
 * UserVerifyBean and treats a resultState of 1 as success. The outcome goes to the listener set
 * for that operation: the raw response string when the server answered, or the IOException when
 * the request itself failed. Listeners are optional fields read only when a response arrives; an
 * unset listener means the outcome is dropped.
 */
package com.quadevan.libary.util.verify;

import android.content.Context;

import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.util.network.OkHttpManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserVerify {

    /**
     * Obtained once in the constructor from OkHttpManager.getInstance and shared by every request
     * method and every nested callback of this instance.
     */
    private OkHttpManager okHttpManager;

    /**
     * This and the listener fields below start null and change only through their setters.
     * Callbacks read the field when the response arrives, not when the request is made, so a
     * listener set after the call but before the reply still receives it, and a null one means the
     * result is silently discarded.
     */
    private LoginLisener loginLisener;

    private SecurityCodeLisener securityCodeLisener;

    private RegisterLisener registerLisener;

    private ThirdPartyLisener thirdPartyLisener;

    private ThirdPartyLoginLisener thirdPartyLoginLisener;

    private ModifyPasswordLisener modifyPasswordLisener;

    private ForgetPasswordLisener forgetPasswordLisener;

    /**
     * 微信登录类型
     */
    public static final String WEIXIN_LOGIN = "weixin";

    /**
     * QQ登录类型
     */
    public static final String QQ_LOGING = "qq";

    /**
     * 正则验证手机号格式
     */
    private static final String VERIFY_PHONE = "^1(3[0-9]|5[0-9]|7[0-9]|8[0-9]|4[0-9]|6[0-9]|9[0-9])\\d{8}$";

    /**
     * 正则验证密码格式
     */
    private static final String VERIFY_PASSWORD = "^[a-z0-9_-]{6,12}$";

    /**
     * 正则验证账号格式
     */
    private static final String VERIFY_ACCOUNT = "^[a-z0-9_-]{3,16}$";

    /**
     * 正则验证邮箱格式
     */
    private static final String VERIFY_EMAIL = "^([a-z0-9_\\.-]+)@([\\da-z\\.-]+)\\.([a-z\\.]{2,6})$";

    /**
     * 正则验证网址格式
     */
    private static final String VERIFY_LINK = "^(https?:\\/\\/)?([\\da-z\\.-]+)\\.([a-z\\.]{2,6})([\\/\\w \\.-]*)*\\/?$";

    /**
     * 正则验证固定电话格式
     */
    private static final String VERIFY_FIXEDTELEPHONE = "^(0[0-9]{2})\\d{8}$|^(0[0-9]{3}(\\d{7,8}))$";

    /**
     * The context is handed straight to OkHttpManager.getInstance; nothing else is set, so every
     * listener begins null.
     */
    public UserVerify(Context context) {
        okHttpManager = OkHttpManager.getInstance(context);
    }

    public void setSecurityCodeLisener(SecurityCodeLisener securityCodeLisener) {
        this.securityCodeLisener = securityCodeLisener;
    }

    public void setLoginLisener(LoginLisener loginLisener) {
        this.loginLisener = loginLisener;
    }

    public void setRegisterLisener(RegisterLisener registerLisener) {
        this.registerLisener = registerLisener;
    }

    public void setThirdPartyLisener(ThirdPartyLisener thirdPartyLisener) {
        this.thirdPartyLisener = thirdPartyLisener;
    }

    public void setThirdPartyLoginLisener(ThirdPartyLoginLisener thirdPartyLoginLisener) {
        this.thirdPartyLoginLisener = thirdPartyLoginLisener;
    }

    public void setModifyPasswordLisener(ModifyPasswordLisener modifyPasswordLisener) {
        this.modifyPasswordLisener = modifyPasswordLisener;
    }

    public void setForgetPasswordLisener(ForgetPasswordLisener forgetPasswordLisener) {
        this.forgetPasswordLisener = forgetPasswordLisener;
    }

    /**
     * In every listener interface the Object argument is either the raw response text (a String)
     * when the server replied, or the IOException passed to onFailure when the request failed;
     * callers must check its type before use.
     */
    public interface LoginLisener {

        void LoginSuccess(Object result);

        void LoginFail(Object result);

    }

    public interface RegisterLisener {

        void RegisterSuccess(Object result);

        void RegisterFail(Object result);

    }

    public interface SecurityCodeLisener {

        void SecurityCodeSuccess(Object result);

        void SecurityCodeFail(Object result);

    }

    public interface ThirdPartyLisener {

        void ThirdPartySuccess(Object result);

        void ThirdPartyFail(Object result);
    }

    /**
     * Unlike the other failure callbacks, this one also returns the loginType and thirdId given to
     * ThirdPartyLogin, the same pair that BindThirdParty takes.
     */
    public interface ThirdPartyLoginLisener {

        void ThirdPartyLoginSuccess(Object result);

        void ThirdPartyLoginFail(Object result, String loginType, String thirdId);
    }

    public interface ModifyPasswordLisener {

        void ModifyPasswordSuccess(Object result);

        void ModifyPasswordFail(Object result);

    }

    public interface ForgetPasswordLisener {

        void FindPasswordSuccess(Object result);

        void FindPasswordFail(Object result);

    }

    /**
     *  判断手机号码
     */
    public boolean VerifyAccount(String account) {
        // Only VERIFY_PHONE is checked: an 11-digit number starting with 1 whose second digit is 3
        // to 9. For example 13812345678 passes, while 12812345678 (second digit 2) and 1381234567
        // (ten digits) fail. A null account throws NullPointerException from Pattern.matcher.
        if (VerifyText(VERIFY_PHONE, account)) {
            return true;
        }
        return false;
    }

    /**
     *  判断密码
     */
    public boolean VerifyPassword(String password) {
        // VERIFY_PASSWORD allows 6 to 12 characters drawn from lowercase a-z, digits, underscore
        // and hyphen, so abc_12 passes, but Abc123 (uppercase) and abc12 (five characters) fail.
        if (VerifyText(VERIFY_PASSWORD, password)) {
            return true;
        }
        return false;
    }

    /**
     *  使用验证码登录
     * @param url 登录地址
     * @param account 账号
     * @param msgCode 验证码
     */
    public void LoginCode(String url, String account, String msgCode) {
        // Sends account and msgCode and reports to the same loginLisener with the same success
        // rule as Login, so the listener cannot tell which login method produced the result.
        HashMap<String, String> parms = new HashMap<>();
        parms.put("account", account);
        parms.put("msgCode", msgCode);
        okHttpManager.executPost(url, parms, null, new OkHttpManager.RequestCallBackLisner() {
            @Override
            public void onResponse(String result) {
                UserVerifyBean userVerifyBean = GsonUtil.BeanFormToJson(result, UserVerifyBean.class);
                // resultState arrives as a string and is parsed here. A missing or non-numeric
                // value makes Integer.parseInt throw NumberFormatException, which leaves
                // onResponse before any listener is called. Only the value 1 counts as success; 0,
                // 2 or -1 all go to LoginFail with the raw text.
                int resultCode = Integer.parseInt(userVerifyBean.getResultState());
                if (resultCode == 1) {
                    if (loginLisener != null)
                        loginLisener.LoginSuccess(result);
                } else {
                    if (loginLisener != null)
                        loginLisener.LoginFail(result);
                }
            }

            @Override
            public void onFailure(IOException ioException) {
                if (loginLisener != null)
                    loginLisener.LoginFail(ioException);
            }
        });
    }

    /**
     *  使用密码登录
     * @param url 登录地址
     * @param account 账号
     * @param password 密码
     */
    public void Login(String url, String account, String password) {
        // Same flow as LoginCode, except that the credential travels under the password key
        // instead of msgCode.
        HashMap<String, String> parms = new HashMap<>();
        parms.put("account", account);
        parms.put("password", password);
        okHttpManager.executPost(url, parms, null, new OkHttpManager.RequestCallBackLisner() {
            @Override
            public void onResponse(String result) {
                UserVerifyBean userVerifyBean = GsonUtil.BeanFormToJson(result, UserVerifyBean.class);
                int resultCode = Integer.parseInt(userVerifyBean.getResultState());
                if (resultCode == 1) {
                    if (loginLisener != null)
                        loginLisener.LoginSuccess(result);
                } else {
                    if (loginLisener != null)
                        loginLisener.LoginFail(result);
                }
            }

            @Override
            public void onFailure(IOException ioException) {
                if (loginLisener != null)
                    loginLisener.LoginFail(ioException);
            }
        });
    }

    /**
     * 发送验证码
     * @param getTokenUrl 获取服务器令牌接口
     * @param msgCodeUrl 短信验证码接口
     * @param phoneNumber 发送的手机号码
     * @param projectName 项目名称
     * @param msgType 短信验证码类型（可为空）
     */
    public void SecurityCode(String getTokenUrl,
                             String msgCodeUrl,
                             final String phoneNumber,
                             final String projectName,
                             final String msgType) {
        // This is the first of two chained GET requests. It sends only the phone to getTokenUrl
        // and expects the token back in data.
        HashMap<String, String> parms = new HashMap<>();
        parms.put("phone", phoneNumber);
        final HashMap<String, String> header = new HashMap<>();
        // The same header map, holding Connection: close, is reused for the second request inside
        // the callback, which is why it is declared final.
        header.put("Connection", "close");
        okHttpManager.executGet(getTokenUrl, parms, header, new OkHttpManager.RequestCallBackLisner() {
            @Override
            public void onResponse(String result) {
                UserVerifyBean<String> userVerifyBean = GsonUtil.BeanFormToJson(result, UserVerifyBean.class);
                int resultCode = Integer.parseInt(userVerifyBean.getResultState());
                if (resultCode == 1) {
                    // data is read as a String through the generic bean, and the token is joined
                    // to the other parts with no separator.
                    String token = userVerifyBean.getData();
                    // Signature example: phone 13812345678, token t1 and projectName demo give
                    // MD5Utils.MD5 of the string 13812345678t1demo, which is sent as secret.
                    String securityCode = MD5Utils.MD5(phoneNumber + token + projectName);
                    HashMap<String, String> parms = new HashMap<>();
                    parms.put("phone", phoneNumber);
                    parms.put("secret", securityCode);
                    // msgType is optional; when it is null the key is left out rather than sent
                    // empty.
                    if (msgType != null) parms.put("msgType", msgType);
                    okHttpManager.executGet(msgCodeUrl, parms, header, new OkHttpManager.RequestCallBackLisner() {
                        @Override
                        public void onResponse(String result) {
                            UserVerifyBean userVerifyBean = GsonUtil.BeanFormToJson(result, UserVerifyBean.class);
                            int resultCode = Integer.parseInt(userVerifyBean.getResultState());
                            // Either step can fail, through a resultState other than 1 or an
                            // IOException, and each failure reports through SecurityCodeFail. Only
                            // success of this second request reports SecurityCodeSuccess, so a
                            // token alone never signals success.
                            if (securityCodeLisener != null) {
                                if (resultCode == 1) {
                                    securityCodeLisener.SecurityCodeSuccess(result);
                                } else {
                                    securityCodeLisener.SecurityCodeFail(result);
                                }
                            }
                        }

                        @Override
                        public void onFailure(IOException ioException) {
                            if (securityCodeLisener != null)
                                securityCodeLisener.SecurityCodeFail(ioException);
                        }
                    });
                } else {
                    if (securityCodeLisener != null)
                        securityCodeLisener.SecurityCodeFail(result);
                }
            }

            @Override
            public void onFailure(IOException ioException) {
                if (securityCodeLisener != null)
                    securityCodeLisener.SecurityCodeFail(ioException);
            }
        });
    }

    /**
     * 发送验证码
     * @param getTokenUrl 获取认证令牌接口
     * @param msgCodeUrl 短信验证码接口
     * @param phoneNumber 发送的手机号码
     * @param secret 参与签名的密钥
     * @param userId 用户编号（可为空）
     * @param type 短信验证码类型
     */
    public void SecurityCode(String getTokenUrl,
                             String msgCodeUrl,
                             final String phoneNumber,
                             final String secret,
                             final String userId,
                             final String type) {
        // This variant takes a caller-supplied secret instead of a project name. Its six
        // parameters keep it apart from the five-parameter overload.
        HashMap<String, String> parms = new HashMap<>();
        parms.put("phone", phoneNumber);
        final HashMap<String, String> header = new HashMap<>();
        header.put("Connection", "close");
        // api-version 1 goes on both the token request and the code request, because the header
        // map is shared between them.
        header.put("api-version", "1");
        okHttpManager.executGet(getTokenUrl, parms, header, new OkHttpManager.RequestCallBackLisner() {
            @Override
            public void onResponse(String result) {
                UserVerifyBean<String> userVerifyBean = GsonUtil.BeanFormToJson(result, UserVerifyBean.class);
                int resultCode = Integer.parseInt(userVerifyBean.getResultState());
                if (resultCode == 1) {
                    String token = userVerifyBean.getData();
                    // Uses the same signing scheme as the other overload, with secret in place of
                    // projectName. For example, phone 13812345678, token t1 and secret k give
                    // MD5Utils.MD5 of 13812345678t1k.
                    String securityCode = MD5Utils.MD5(phoneNumber + token + secret);
                    HashMap<String, String> parms = new HashMap<>();
                    parms.put("phone", phoneNumber);
                    // type is always put, even when null, whereas userId is added only when it is
                    // non-null.
                    parms.put("type", type);
                    parms.put("secret", securityCode);
                    if (userId != null) parms.put("userId", userId);
                    okHttpManager.executGet(msgCodeUrl, parms, header, new OkHttpManager.RequestCallBackLisner() {
                        @Override
                        public void onResponse(String result) {
                            UserVerifyBean userVerifyBean = GsonUtil.BeanFormToJson(result, UserVerifyBean.class);
                            int resultCode = Integer.parseInt(userVerifyBean.getResultState());
                            if (securityCodeLisener != null) {
                                if (resultCode == 1) {
                                    securityCodeLisener.SecurityCodeSuccess(result);
                                } else {
                                    securityCodeLisener.SecurityCodeFail(result);
                                }
                            }
                        }

                        @Override
                        public void onFailure(IOException ioException) {
                            if (securityCodeLisener != null)
                                securityCodeLisener.SecurityCodeFail(ioException);
                        }
                    });
                } else {
                    if (securityCodeLisener != null)
                        securityCodeLisener.SecurityCodeFail(result);
                }
            }

            @Override
            public void onFailure(IOException ioException) {
                if (securityCodeLisener != null)
                    securityCodeLisener.SecurityCodeFail(ioException);
            }
        });
    }

    /**
     * 注册
     * @param url 注册地址
     * @param account 账号
     * @param password 密码
     * @param msgCode 短信验证码
     */
    public void Register(String url, String account, String password, String msgCode) {
        // All three values go in the POST body without any local format check; VerifyAccount and
        // VerifyPassword are separate calls.
        HashMap<String, String> parms = new HashMap<>();
        parms.put("account", account);
        parms.put("password", password);
        parms.put("msgCode", msgCode);
        okHttpManager.executPost(url, parms, null, new OkHttpManager.RequestCallBackLisner() {
            @Override
            public void onResponse(String result) {
                UserVerifyBean userVerifyBean = GsonUtil.BeanFormToJson(result, UserVerifyBean.class);
                int resultCode = Integer.parseInt(userVerifyBean.getResultState());
                if (resultCode == 1) {
                    if (registerLisener != null)
                    registerLisener.RegisterSuccess(result);
                } else {
                    if (registerLisener != null)
                    registerLisener.RegisterFail(result);
                }
            }

            @Override
            public void onFailure(IOException ioException) {
                if (registerLisener != null)
                registerLisener.RegisterFail(ioException);
            }
        });
    }

    /**
     * 注册
     * @param url 注册地址
     * @param parms 注册需要的所有参数
     */
    public void Register(String url, HashMap<String, String> parms){
        // The caller's map is handed to executPost as it is, so the caller decides every key.
        // Results go to the same registerLisener as the four-argument overload.
        okHttpManager.executPost(url, parms, null, new OkHttpManager.RequestCallBackLisner() {
            @Override
            public void onResponse(String result) {
                UserVerifyBean userVerifyBean = GsonUtil.BeanFormToJson(result, UserVerifyBean.class);
                int resultCode = Integer.parseInt(userVerifyBean.getResultState());
                if (resultCode == 1) {
                    if (registerLisener != null)
                        registerLisener.RegisterSuccess(result);
                } else {
                    if (registerLisener != null)
                        registerLisener.RegisterFail(result);
                }
            }

            @Override
            public void onFailure(IOException ioException) {
                if (registerLisener != null)
                    registerLisener.RegisterFail(ioException);
            }
        });
    }

    /**
     * 绑定第三方号码
     * @param url 绑定第三方号码地址
     * @param phone 手机号码
     * @param thirdId 第三方编号
     * @param msgCode 短信验证码
     * @param loginType 登录第三方方式
     */
    public void BindThirdParty(String url, String phone, String thirdId, String msgCode, String loginType) {
        HashMap<String, String> parms = new HashMap<>();
        parms.put("phone", phone);
        // loginType picks the body key: qq maps to qqId and weixin to wechatId. Any other value
        // adds no id key, yet the request is still sent. A null loginType throws
        // NullPointerException before any request is made.
        if (loginType.equals(QQ_LOGING)){
            parms.put("qqId", thirdId);
        }else if (loginType.equals(WEIXIN_LOGIN)){
            parms.put("wechatId", thirdId);
        }
        parms.put("msgCode", msgCode);
        okHttpManager.executPost(url, parms, null, new OkHttpManager.RequestCallBackLisner() {
            @Override
            public void onResponse(String result) {
                UserVerifyBean userVerifyBean = GsonUtil.BeanFormToJson(result, UserVerifyBean.class);
                int resultCode = Integer.parseInt(userVerifyBean.getResultState());
                if (resultCode == 1) {
                    if (thirdPartyLisener != null)
                        thirdPartyLisener.ThirdPartySuccess(result);
                } else {
                    if (thirdPartyLisener != null)
                        thirdPartyLisener.ThirdPartyFail(result);
                }
            }

            @Override
            public void onFailure(IOException ioException) {
                if(thirdPartyLisener != null)
                    thirdPartyLisener.ThirdPartyFail(ioException);
            }
        });
    }

    /**
     * 第三方直接登录
     * @param url 第三方登录地址
     * @param loginType 第三方登录类型
     * @param thirdId 第三方编号
     */
    public void ThirdPartyLogin(String url, final String loginType, final String thirdId) {
        HashMap<String, String> parms = new HashMap<>();
        // Uses the same key choice as BindThirdParty; for an unknown loginType the POST body is
        // empty.
        if (loginType.equals(QQ_LOGING)){
            parms.put("qqId", thirdId);
        }else if (loginType.equals(WEIXIN_LOGIN)){
            parms.put("wechatId", thirdId);
        }
        okHttpManager.executPost(url, parms, null, new OkHttpManager.RequestCallBackLisner() {
            @Override
            public void onResponse(String result) {
                UserVerifyBean userVerifyBean = GsonUtil.BeanFormToJson(result, UserVerifyBean.class);
                int resultCode = Integer.parseInt(userVerifyBean.getResultState());
                if (resultCode == 1) {
                    if (thirdPartyLoginLisener != null)
                        thirdPartyLoginLisener.ThirdPartyLoginSuccess(result);
                } else {
                    // loginType and thirdId are final parameters, so this callback can hand them
                    // back on both server and transport failure.
                    if (thirdPartyLoginLisener != null)
                        thirdPartyLoginLisener.ThirdPartyLoginFail(result, loginType, thirdId);
                }
            }

            @Override
            public void onFailure(IOException ioException) {
                if(thirdPartyLoginLisener != null)
                    thirdPartyLoginLisener.ThirdPartyLoginFail(ioException, loginType, thirdId);
            }
        });
    }

    /**
     * 修改密码
     * @param url 密码修改地址
     * @param password 旧密码
     * @param newPassword 新密码
     * @param token 请求令牌
     */
    public void ModifyPassword(String url, String password, String newPassword, String token) {
        HashMap<String, String> parms = new HashMap<>();
        // The old password goes under the password key and the new one under newPwd.
        parms.put("password", password);
        parms.put("newPwd", newPassword);
        HashMap<String, String> requestHeader = new HashMap<>();
        // The token travels as a request header named token, not in the body. This is the only
        // POST here that sends a header.
        requestHeader.put("token", token);
        okHttpManager.executPost(url, parms, requestHeader, new OkHttpManager.RequestCallBackLisner() {
            @Override
            public void onResponse(String result) {
                UserVerifyBean userVerifyBean = GsonUtil.BeanFormToJson(result, UserVerifyBean.class);
                int resultCode = Integer.parseInt(userVerifyBean.getResultState());
                if (resultCode == 1) {
                    if (modifyPasswordLisener != null)
                        modifyPasswordLisener.ModifyPasswordSuccess(result);
                } else {
                    if (modifyPasswordLisener != null)
                        modifyPasswordLisener.ModifyPasswordFail(result);
                }
            }

            @Override
            public void onFailure(IOException ioException) {
                if (modifyPasswordLisener != null)
                    modifyPasswordLisener.ModifyPasswordFail(ioException);
            }
        });
    }

    /**
     * 找回密码
     * @param url 找回密码地址
     * @param phone 手机号码
     * @param msgCode 验证验证码
     * @param newPassword 新密码
     */
    public void FindPassword(String url, String phone, String msgCode, String newPassword){
        HashMap<String, String> parms = new HashMap<>();
        parms.put("phone", phone);
        parms.put("msgCode", msgCode);
        // The new password goes under the key password, together with the phone and the SMS
        // msgCode.
        parms.put("password", newPassword);
        okHttpManager.executPost(url, parms, null, new OkHttpManager.RequestCallBackLisner() {
            @Override
            public void onResponse(String result) {
                UserVerifyBean userVerifyBean = GsonUtil.BeanFormToJson(result, UserVerifyBean.class);
                int resultCode = Integer.parseInt(userVerifyBean.getResultState());
                if (resultCode == 1) {
                    if (forgetPasswordLisener != null)
                        forgetPasswordLisener.FindPasswordSuccess(result);
                } else {
                    if (forgetPasswordLisener != null)
                        forgetPasswordLisener.FindPasswordFail(result);
                }
            }

            @Override
            public void onFailure(IOException ioException) {
                if (forgetPasswordLisener != null)
                    forgetPasswordLisener.FindPasswordFail(ioException);
            }
        });
    }


    /**
     * 判断文本与正则是否匹配
     * @param reg 正则表达式
     * @param content 文本内容
     */
    public boolean VerifyText(String reg, String content) {
        // The pattern is compiled again on every call, and matches() tests the whole content
        // rather than a substring. A null content throws NullPointerException.
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(content);
        return matcher.matches();
    }


    /**
     * The response envelope that every callback parses: resultState holds the status as a string,
     * msg holds a message, and data holds the payload typed by T. Callbacks parse with the raw
     * class, and in this code only SecurityCode reads data, as a String token.
     */
    public static class UserVerifyBean<T> {
        /**
         * 返回参数状态码
         */
        private String resultState;

        /**
         * 返回的信息
         */
        private String msg;

        /**
         * 返回的数据
         */
        private T data;

        public String getResultState() {
            return resultState;
        }

        public void setResultState(String resultState) {
            this.resultState = resultState;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public T getData() {
            return data;
        }

        public void setData(T data) {
            this.data = data;
        }
    }

}
