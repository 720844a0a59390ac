/*
 * Sends multipart form uploads of one or more files plus text fields as an asynchronous HTTP call,
 * and reports progress and the outcome on the main thread. Each upload method builds a multipart
 * body, wraps it in QyRequestBody, adds headers, enqueues the call and stores it in call. While
 * the body is written, QyRequestBody's counting sink turns written bytes into a percentage.
 * Progress, success and failure are posted through handler to the listeners, which are read only
 * when each posted task runs. The four public upload methods differ only in how files map to part
 * names.
 */
package com.quadevan.libary.util.file;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class UploadMultiFile {
	
	private OkHttpClient okHttpClient;
	/**
	 * Bound to the main looper of the given context, so every listener call runs on the main
	 * thread.
	 */
	private Handler handler;
	private OnResultLisener onResultLisener;
	private UploadProgressLisener uploadProgressLisener;
	/**
	 * Overwritten by every upload method, so it refers to the latest upload only.
	 */
	private Call call;

	/**
	 * okHttpClient is always null here, so the client and handler are built once per instance.
	 * Timeouts are given as 600000 milliseconds (ten minutes).
	 */
	public UploadMultiFile(Context context) {
		if (okHttpClient == null) {
			okHttpClient = new OkHttpClient.Builder()
					.connectTimeout(600000L, TimeUnit.MILLISECONDS)
					.writeTimeout(600000L, TimeUnit.MILLISECONDS).build();
			handler = new Handler(context.getMainLooper());
		}
	}

	public void setUploadProgressLisener(UploadProgressLisener lisener) {
		this.uploadProgressLisener = lisener;
	}

	public void setOnResultLisener(OnResultLisener lisener) {
		this.onResultLisener = lisener;
	}

	/**
	 * Sends the text fields from args and one file under the part name filekey. file must not be
	 * null, since its name is read while the body is built. The file is sent as
	 * application/octet-stream whatever its type.
	 */
	public void SingleUploadFile(String url, HashMap<String, String> args,
			HashMap<String, String> hearders, File file, String filekey) {
		MultipartBody.Builder builder = new MultipartBody.Builder();
		builder.setType(MultipartBody.FORM);

		// Null args adds no text parts. Text parts always come before file parts, in HashMap
		// iteration order.
		if (args != null) {
			for (String key : args.keySet()) {
				builder.addFormDataPart(key, args.get(key));
			}
		}
		builder.addFormDataPart(filekey, file.getName(),
				RequestBody.create(MediaType.parse("application/octet-stream"),
						file));

		// The anonymous subclass passes each progress step to sendMessageMainThread, which moves
		// it from the network thread to the main thread.
		Request.Builder request = new Request.Builder().url(url).post(
				new QyRequestBody(builder.build()) {

					@Override
					public void UploadProgress(long current, long total,
							boolean done) {
						sendMessageMainThread(current, total, done);
					}
				});

		if (hearders != null) {
			for (String key : hearders.keySet()) {
				request.addHeader(key, hearders.get(key));
			}
		}

		Request req = request.build();
		call = okHttpClient.newCall(req);
		// Returns at once; the outcome arrives later through Succeed or Faild, posted to the main
		// thread.
		call.enqueue(new Callback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read on the network thread, then handed to the main thread. Non-2xx
				// responses also arrive here as success; a failed read is reported as a failure.
				try {
					Succeed(response.body().string());
				} catch (IOException e) {
					Faild(e);
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				Faild(e);
			}
		});
	}

	/**
	 * Every file in files is sent under the same part name filekey, each with its own file name.
	 * files must not be null, and an empty list sends only the text fields.
	 */
	public void MultiUploadfile(String url, HashMap<String, String> args,
			HashMap<String, String> hearders, List<File> files, String filekey) {
		MultipartBody.Builder builder = new MultipartBody.Builder();
		builder.setType(MultipartBody.FORM);

		if (args != null) {
			for (String key : args.keySet()) {
				builder.addFormDataPart(key, args.get(key));
			}
		}

		for (File file : files) {
			builder.addFormDataPart(filekey, file.getName(),
					RequestBody.create(
							MediaType.parse("application/octet-stream"), file));
		}

		Request.Builder request = new Request.Builder().url(url).post(
				new QyRequestBody(builder.build()) {
					@Override
					public void UploadProgress(long current, long total,
							boolean done) {
						sendMessageMainThread(current, total, done);
					}
				});

		if (hearders != null) {
			for (String key : hearders.keySet()) {
				request.addHeader(key, hearders.get(key));
			}
		}

		Request req = request.build();
		call = okHttpClient.newCall(req);
		call.enqueue(new Callback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					Succeed(response.body().string());
				} catch (IOException e) {
					Faild(e);
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				Faild(e);
			}
		});
	}

	/**
	 * Each map key is the part name for its single file, so two files need two distinct keys.
	 * files must not be null.
	 */
	public void MultiFileKeyUploadFile(String url,
			HashMap<String, String> args, HashMap<String, String> hearders,
			HashMap<String, File> files) {
		MultipartBody.Builder builder = new MultipartBody.Builder();
		builder.setType(MultipartBody.FORM);

		if (args != null) {
			for (String key : args.keySet()) {
				builder.addFormDataPart(key, args.get(key));
			}
		}

		// The file is looked up twice per key, once for its name and once for its contents.
		for (String key : files.keySet()) {
			builder.addFormDataPart(key, files.get(key).getName(),
					RequestBody.create(
							MediaType.parse("application/octet-stream"),
							files.get(key)));
		}

		Request.Builder request = new Request.Builder().url(url).post(
				new QyRequestBody(builder.build()) {

					@Override
					public void UploadProgress(long current, long total,
							boolean done) {
						sendMessageMainThread(current, total, done);
					}
				});

		if (hearders != null) {
			for (String key : hearders.keySet()) {
				request.addHeader(key, hearders.get(key));
			}
		}

		Request req = request.build();
		call = okHttpClient.newCall(req);
		call.enqueue(new Callback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					Succeed(response.body().string());
				} catch (IOException e) {
					Faild(e);
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				Faild(e);
			}
		});
	}


	/**
	 * Each key names a part that repeats once per file in its list. For example, {"img": [a, b]}
	 * yields two parts, both named img.
	 */
	public void MultiFileKeysUploadFile(String url,
			HashMap<String, String> args, HashMap<String, String> hearders,
			HashMap<String, List<File>> files) {
		MultipartBody.Builder builder = new MultipartBody.Builder();
		builder.setType(MultipartBody.FORM);

		if (args != null) {
			for (String key : args.keySet()) {
				builder.addFormDataPart(key, args.get(key));
			}
		}

		for (String key : files.keySet()) {
			for (File file : files.get(key)) {
				builder.addFormDataPart(key, file.getName(),
						RequestBody.create(
								MediaType.parse("application/octet-stream"),
								file));
			}
		}

		Request.Builder request = new Request.Builder().url(url).post(
				new QyRequestBody(builder.build()) {

					@Override
					public void UploadProgress(long current, long total,
							boolean done) {
						sendMessageMainThread(current, total, done);
					}
				});

		if (hearders != null) {
			for (String key : hearders.keySet()) {
				request.addHeader(key, hearders.get(key));
			}
		}

		Request req = request.build();
		call = okHttpClient.newCall(req);
		call.enqueue(new Callback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					Succeed(response.body().string());
				} catch (IOException e) {
					Faild(e);
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				Faild(e);
			}
		});
	}

	/**
	 * Wraps a request body and reports write progress through UploadProgress. Type and length come
	 * from the wrapped body, so the progress total is the full multipart length.
	 */
	public abstract class QyRequestBody extends RequestBody {
		private BufferedSink bufferedSink;
		private RequestBody requestBody;

		public QyRequestBody(RequestBody body) {
			requestBody = body;
		}

		@Override
		public MediaType contentType() {
			return requestBody.contentType();
		}

		@Override
		public long contentLength() throws IOException {
			return requestBody.contentLength();
		}

		@Override
		public void writeTo(BufferedSink sink) throws IOException {
			// A new counting sink for every write, so a repeated write (a retry) goes to the sink
			// of its own connection and counts from zero again.
			bufferedSink = Okio.buffer(getSink(sink));
			requestBody.writeTo(bufferedSink);
			bufferedSink.flush();
		}

		/**
		 * Wraps the connection sink so that each chunk is passed on first and counted afterwards.
		 */
		private Sink getSink(BufferedSink sink) {
			return new ForwardingSink(sink) {

				// Highest percentage reported so far. It starts at 0, so writes that still round
				// down to 0% trigger no callback.
				private int last = 0;
				private long current;
				private long total;

				@Override
				public void write(Buffer source, long byteCount)
						throws IOException {
					super.write(source, byteCount);
					// The total is fetched on the first write and then kept in the sink.
					if (total == 0) {
						total = contentLength();
					}
					current += byteCount;
					// Integer percentage of bytes written. For example, 500 of 2000 bytes gives
					// 25. The multiplication is done in long, so large files do not overflow.
					int percent = (int) ((current * 100) / total);
					// Only a rise in the percentage is reported, so there are at most 100
					// callbacks per write, whatever the number of chunks.
					if (last < percent) {
						// The first argument carries the percentage, not a byte count. done
						// becomes true once the written bytes equal the total.
						UploadProgress(percent, total, total == current);
						last = percent;
					}
				}
			};
		}

		/**
		 * Called on the network thread while the body is written.
		 */
		public abstract void UploadProgress(long current, long total,
				boolean done);

	}

	/**
	 * The listener is read when the posted task runs, so a listener set or cleared in the meantime
	 * takes effect.
	 */
	private void sendMessageMainThread(final long current, final long total,
			final boolean done) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (uploadProgressLisener != null) {
					uploadProgressLisener.UploadProgress(current, total, done);
				}
			}
		});
	}

	/**
	 * Delivers the response body to UploadSuccess on the main thread. With no listener set, the
	 * result is dropped.
	 */
	private void Succeed(final String result) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (onResultLisener != null) {
					onResultLisener.UploadSuccess(result);
				}
			}
		});
	}

	/**
	 * Delivers the IOException, whether it comes from the call or from reading the body, to
	 * UoloadFail on the main thread.
	 */
	private void Faild(final IOException e) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (onResultLisener != null) {
					onResultLisener.UoloadFail(e);
				}
			}
		});
	}

	public interface UploadProgressLisener {
		public void UploadProgress(long current, long total, boolean done);
	}

	/**
	 * Shared by all uploads of one instance, so a result cannot be matched to a particular upload.
	 */
	public interface OnResultLisener {
		public void UploadSuccess(String result);

		public void UoloadFail(IOException e);
	}
}
