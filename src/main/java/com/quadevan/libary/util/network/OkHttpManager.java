/*
 * Lazily created singleton that sends GET and form-encoded POST requests asynchronously and
 * delivers the response body or an IOException to the caller's listener on the main thread. GET
 * arguments go into the query string with a max-stale cache directive, and POST arguments become a
 * form body. Both paths broadcast an intent when the server answers 401. GET then still passes the
 * body to onResponse whatever the status. POST passes the body only on 200, reports any other
 * non-401 status as a bare IOException, and calls neither listener method after a 401.
 */
package com.quadevan.libary.util.network;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpManager {

	private OkHttpClient mOkHttpClient;
	private Handler mHandler;
	/**
	 * Max-stale limit for GET requests, in seconds: 5 × 24 × 60 × 60 = 432000, which is five days.
	 * setCacheTime changes it for later requests.
	 */
	private int cacheTime = 5 * 24 * 60 * 60;
	private Context context;

	private static OkHttpManager okHttpManager = null;

	/**
	 * Stores the context for 401 broadcasts and binds the handler to the main looper, so listener
	 * calls never run on the network thread.
	 */
	private OkHttpManager(Context context) {
		initOkhttp(context);
		this.context = context;
		mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Double-checked creation: the context of the first call builds the instance and is kept.
	 * Contexts passed in later calls are ignored.
	 */
	public static OkHttpManager getInstance(Context context) {
		if (okHttpManager == null) {
			synchronized (OkHttpManager.class) {
				if (okHttpManager == null) {
					okHttpManager = new OkHttpManager(context);
				}
			}
		}
		return okHttpManager;
	}

	/**
	 * Each timeout is 30 seconds, and the client retries failed connections.
	 */
	private void initOkhttp(Context context) {
		final String filename = context.getFilesDir().getAbsolutePath();

		Cache mCache = new Cache(new File(filename), 20 * 1024 * 1024);

		OkHttpClient.Builder build = new OkHttpClient.Builder();
		build.connectTimeout(30 * 1000, TimeUnit.MILLISECONDS);
		build.readTimeout(30 * 1000, TimeUnit.MILLISECONDS);
		build.writeTimeout(30 * 1000, TimeUnit.MILLISECONDS);
		build.retryOnConnectionFailure(true);

		mOkHttpClient = build.build();


	}

	public void setCacheTime(int time) {
		this.cacheTime = time;
	}

	private Request DogetArguBuilder(String url, HashMap<String, String> args, HashMap<String, String> headers) {

		String argu = "";

		// Null or empty args leaves the url unchanged. Otherwise the query is appended after a
		// "?".
		if (args != null && !args.isEmpty()) {

			Set<String> key = args.keySet();

			StringBuilder build = new StringBuilder();

			for (String k : key) {

				build.append(Uri.encode(k) + "=" + Uri.encode(args.get(k)) + "&");
			}

			argu = build.toString();

			// Removes the trailing "&". For example, {a=1, b=2} becomes "a=1&b=2". The pair order
			// follows HashMap iteration and is not fixed. Names and values are URL-encoded, so
			// "a b&c" is sent as "a%20b%26c".
			int po = argu.lastIndexOf("&");

			argu = argu.substring(0, po);

			url = url + "?" + argu;

		}

		Request.Builder build = new Request.Builder();

		// Every GET carries a max-stale directive of cacheTime seconds.
		CacheControl con = new CacheControl.Builder().maxStale(cacheTime, TimeUnit.SECONDS).build();

		build.cacheControl(con);

		build.url(url);

		if (headers != null) {
			for (String key1 : headers.keySet()) {
				build.addHeader(key1, headers.get(key1));
			}
		}

		return build.build();
	}

	/**
	 * Form-encodes args into the POST body. Null args sends an empty form.
	 */
	private Request DopostArguBuilder(String url, HashMap<String, String> args, HashMap<String, String> headers) {
		FormBody.Builder builder = new FormBody.Builder();
		if (args != null) {
			for (String key : args.keySet()) {

				builder.add(key, args.get(key));

			}
		}
		RequestBody body = builder.build();
		Request.Builder request = new Request.Builder();

		request.url(url).post(body);

		if (headers != null) {
			for (String key1 : headers.keySet()) {
				request.addHeader(key1, headers.get(key1));
			}
		}
		return request.build();
	}

	/**
	 * Enqueues the GET and returns at once. All callbacks are posted to the main thread.
	 */
	private Call DoGetRequst(String url, HashMap<String, String> args, HashMap<String, String> headers,
			final RequestCallBackLisner back) {

		Call call = mOkHttpClient.newCall(DogetArguBuilder(url, args, headers));
		call.enqueue(new Callback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// A 401 broadcasts an intent with a fixed action, and the body is then still
				// handed to onResponse.
				if (response.code() == 401) {
					Intent intent = new Intent();
					intent.setAction("com.telvefen.lawyerclient.exit");
					context.sendBroadcast(intent);

				}

				// Every status code, including errors, is delivered to onResponse; a failed read
				// of the body goes to onFailure.
				try {
					Succeed(response.body().string(), back);
				} catch (IOException e) {
					Faild(e, back);
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				Faild(e, back);
			}
		});
		return call;
	}

	private Call DopostRequst(String url, HashMap<String, String> args, HashMap<String, String> headers,
			final RequestCallBackLisner back) {

		Call call = mOkHttpClient.newCall(DopostArguBuilder(url, args, headers));

		call.enqueue(new Callback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {

				// Logs the status code of every POST response.
				Log.v("map", "网络code=" + response.code());
				// A 401 only broadcasts; neither listener method is called for that request.
				if (response.code() == 401) {
					Intent intent = new Intent();
					intent.setAction("com.telvefen.lawyerclient.exit");
					context.sendBroadcast(intent);
				} else if (response.code() == 200) {
					try {
						Succeed(response.body().string(), back);
					} catch (IOException e) {
						Faild(e, back);
					}
				} else {
					// Any other status is reported as a new IOException with no message, and the
					// body is not read.
					Faild(new IOException(), back);
				}

			}

			@Override
			public void onFailure(Call call, IOException e) {

				Faild(e, back);

			}
		});
		return call;

	}

	/**
	 * back must not be null, because it is called on the main thread without a check.
	 */
	private void Succeed(final String result, final RequestCallBackLisner back) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				back.onResponse(result);
			}
		});
	}

	private void Faild(final IOException e, final RequestCallBackLisner back) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				back.onFailure(e);
			}
		});
	}

	/**
	 * The Call is not returned, unlike in executPost.
	 */
	public void executGet(String url, HashMap<String, String> args, HashMap<String, String> headers,
			RequestCallBackLisner lisner) {
		DoGetRequst(url, args, headers, lisner);
	}

	/**
	 * The returned Call lets the caller cancel the request. A cancelled call reports through
	 * onFailure.
	 */
	public Call executPost(String url, HashMap<String, String> args, HashMap<String, String> headers,
			RequestCallBackLisner lisner) {
		return DopostRequst(url, args, headers, lisner);
	}

	/**
	 * Both methods run on the main thread.
	 */
	public interface RequestCallBackLisner {
		public void onResponse(String result);

		public void onFailure(IOException e);
	}
}
