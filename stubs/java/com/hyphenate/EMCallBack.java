// Stand-in for the Easemob SDK's EMCallBack (result of login/logout/send), used with the IM server stand-in.
package com.hyphenate;

/**
 * 异步操作的结果回调；本替身在主线程回调。
 */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
