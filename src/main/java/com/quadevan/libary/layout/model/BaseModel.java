/*
 * Base class for models that make HTTP requests through the shared OkHttpManager instance. Every
 * request carries an int tag chosen by the caller. The tag is wrapped in a new
 * ModelCallBackLisener, so replies reach the abstract onResponse/onFailure with that tag, and one
 * subclass can tell several requests apart. startLoading and stopLoading drive a progress dialog.
 * The public lisener field holds a BackDataLisener for subclasses to pass parsed results on to.
 */
package com.quadevan.libary.layout.model;

import android.content.Context;
import android.util.Log;

import com.quadevan.libary.util.app.LoadingUtil;
import com.quadevan.libary.util.network.OkHttpManager;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

/**
 * Model基类
 */

public abstract class BaseModel {
    private Context context;
    private OkHttpManager okHttpManager;
    private LoadingUtil wating;
    public BackDataLisener lisener;

    public BaseModel(Context context) {
        this.context = context;
        // getInstance returns the manager shared across models. Only the loading dialog is created
        // per model.
        okHttpManager = OkHttpManager.getInstance(context);
        wating = new LoadingUtil(context);
    }

    /**
     * okhttp get请求
     *
     * @param url
     * @param params
     */
    protected void excutGet(int tag, String url, HashMap<String, String> params) {
        Log.v("map", "请求的网址=" + url);
        // This overload logs the URL and sends no headers; the header overload below does neither
        // logging nor null headers.
        okHttpManager.executGet(url, params, null, new ModelCallBackLisener(tag));
    }

    /**
     * okhttp get请求
     *
     * @param url
     * @param params
     * @param head
     */
    protected void excutGet(int tag, String url, HashMap<String, String> params, HashMap<String, String> head) {
        okHttpManager.executGet(url, params, head, new ModelCallBackLisener(tag));
    }

    /**
     * okhttp post请求
     *
     * @param url
     * @param params
     */
    protected void excutPost(int tag, String url, HashMap<String, String> params) {
        okHttpManager.executPost(url, params, null, new ModelCallBackLisener(tag));
    }

    /**
     * okhttp post请求
     *
     * @param url
     * @param params
     * @param head
     */
    protected Call excutPost(int tag, String url, HashMap<String, String> params, HashMap<String, String> head) {
        // Only this overload returns the OkHttp Call, so only header-carrying POSTs can later be
        // cancelled by the caller.
        return okHttpManager.executPost(url, params, head, new ModelCallBackLisener(tag));
    }

    /**
     * One instance is created per request, so each reply carries the tag it was sent with, even
     * when several requests are in flight.
     */
    public class ModelCallBackLisener implements OkHttpManager.RequestCallBackLisner {
        private int tag;

        public ModelCallBackLisener(int tag) {
            this.tag = tag;
        }

        @Override
        public void onResponse(String response) {
            // BaseModel.this is needed because this inner class has its own onResponse, which
            // takes different parameters.
            BaseModel.this.onResponse(tag, response);
        }

        @Override
        public void onFailure(IOException e) {
            BaseModel.this.onFailure(tag, e);
        }

    }

    /**
     * RequestCallBackLisner监听 请求网络连接成功！
     *
     * @param tag
     * @param response
     */
    protected abstract void onResponse(int tag, String response);

    /**
     * RequestCallBackLisner监听 请求网络连接失败
     *
     * @param tag
     * @param e
     */
    protected abstract void onFailure(int tag, IOException e);


    /**
     * cancel is passed straight to the progress dialog helper, which decides whether the user can
     * dismiss the dialog.
     */
    public void startLoading(boolean cancel) {
        wating.startProgressDialog(cancel);
    }

    public void stopLoading() {
        wating.stopProgressDialog();
    }

    /**
     * 设置数据回调监听
     *
     * @param lisener
     */
    public void setBackDataLisener(BackDataLisener lisener) {
        // The raw type is stored, so no type checking is done between what a subclass passes to
        // backData and what the listener expects.
        this.lisener = lisener;
    }

    /**
     * 返回参数泛型的数据回调
     *
     * @param <T> 网络返回数据，再业务类去处理
     */
    public interface BackDataLisener<T> {
        /**
         * 将数据返回给Model层
         *
         * @param t   需要返回的数据类
         * @param tag 标识
         */
        void backData(T t, int tag);

        /**
         * 网络异常
         *
         * @param e
         * @param tag
         */
        void backFail(IOException e, int tag);
    }
}
