/*
 * Checks the library's networking against local servers. It covers BaseModel GET and POST with
 * params, headers and the main-looper answer, the 401 exit broadcast, phone checks and the
 * two-step SMS code, multipart upload with retry, file download, and failure on truncated or
 * refused answers. Model records BaseModel's answers and failures. cutShort provides a socket
 * server that sends a truncated body. client reads a private OkHttpClient field so the timeouts
 * can be checked.
 */
package com.quadevan.libary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.quadevan.libary.layout.model.BaseModel;
import com.quadevan.libary.util.file.DownLoadUtil;
import com.quadevan.libary.util.file.UploadMultiFile;
import com.quadevan.libary.util.network.OkHttpManager;
import com.quadevan.libary.util.verify.UserVerify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

    /** The smallest model: records what BaseModel hands back. */
    static class Model extends BaseModel {
        final List<String> answers = new ArrayList<>();
        final List<IOException> failures = new ArrayList<>();
        /**
         * Starts true and stays true only if every onResponse call ran on the main looper.
         */
        boolean onMain = true;

        Model(Context context) {
            super(context);
        }

        void get(String url, HashMap<String, String> params, HashMap<String, String> head) {
            // Tag 1 marks GET answers and tag 2 POST answers in answers, as "tag:response".
            excutGet(1, url, params, head);
        }

        void post(String url, HashMap<String, String> params, HashMap<String, String> head) {
            excutPost(2, url, params, head);
        }

        @Override
        protected void onResponse(int tag, String response) {
            onMain &= Looper.myLooper() == Looper.getMainLooper();
            answers.add(tag + ":" + response);
        }

        @Override
        protected void onFailure(int tag, IOException e) {
            failures.add(e);
        }
    }

    private static HashMap<String, String> map(String... kv) {
        HashMap<String, String> m = new HashMap<>();
        // Takes alternating keys and values; no arguments give an empty map.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** A server whose every answer promises 100 bytes, sends 5 and hangs up. */
    private static ServerSocket cutShort() throws IOException {
        // Loopback only, on a free port, with a backlog of 50.
        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket s = socket.accept()) {
                    InputStream in = s.getInputStream();
                    StringBuilder head = new StringBuilder();
                    // Reads the request head byte by byte up to the blank line, or until the
                    // client closes.
                    for (int c; !head.toString().endsWith("\r\n\r\n") && (c = in.read()) != -1; ) head.append((char) c);
                    Matcher length = Pattern.compile("(?i)content-length: *(\\d+)").matcher(head);
                    // Drains the request body, sized by Content-Length if one is present, before
                    // answering.
                    in.readNBytes(length.find() ? Integer.parseInt(length.group(1)) : 0);
                    // Promises 100 bytes but sends 5, then the try block closes the socket, so the
                    // client reads a cut-off body.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"res".getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    // Closing the ServerSocket makes accept throw, which ends this loop.
                    return;
                }
            }
        });
        // Daemon, so the thread cannot keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        return socket;
    }

    private static OkHttpClient client(Object owner, String field) throws Exception {
        // Looks the field up on the object's own class, so it must be declared there, not
        // inherited.
        Field f = owner.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (OkHttpClient) f.get(owner);
    }

    @Test
    public void getAndPostCarryParamsAndHeadersAndAnswerOnTheMainLooper() throws Exception {
        try (LocalServer server = new LocalServer(hit -> new LocalServer.Reply(200, "{\"resultState\":\"1\"}"))) {
            Model model = new Model(RuntimeEnvironment.getApplication());
            // The GET carries its param in the query and its token as a header.
            model.get(server.url("/attorney/a.app"), map("phone", "13800138000"), map("token", "t1"));
            model.post(server.url("/attorney/b.app"), map("name", "张三"), map("token", "t2"));
            LocalServer.awaitOnMain(() -> model.answers.size() == 2);

            LocalServer.Hit get = server.hits.stream().filter(h -> h.method.equals("GET")).findFirst().get();
            assertEquals("/attorney/a.app", get.path);
            assertEquals("phone=13800138000", get.query);
            assertEquals("t1", get.token);
            LocalServer.Hit post = server.hits.stream().filter(h -> h.method.equals("POST")).findFirst().get();
            assertEquals("t2", post.token);
            assertTrue(post.contentType.startsWith("application/x-www-form-urlencoded"));
            // The POST body is form-encoded UTF-8, so each Chinese character becomes three
            // percent-escaped bytes.
            assertEquals("name=%E5%BC%A0%E4%B8%89", post.body);
            assertTrue(model.answers.contains("1:{\"resultState\":\"1\"}"));
            assertTrue(model.answers.contains("2:{\"resultState\":\"1\"}"));
            // Every answer came back on the main looper.
            assertTrue(model.onMain);

            // A null header map is accepted.
            model.get(server.url("/attorney/c.app"), map("keyword", "a b&c=d"), null);
            LocalServer.awaitOnMain(() -> model.answers.size() == 3);
            // The space, ampersand and equals sign in the value are escaped as %20, %26 and %3D,
            // so they cannot split the query.
            assertEquals("keyword=a%20b%26c%3Dd", server.hits.get(2).rawQuery);
            // The shared client's connect, read and write timeouts are all 30 seconds.
            OkHttpClient http = client(OkHttpManager.getInstance(RuntimeEnvironment.getApplication()), "mOkHttpClient");
            assertEquals(30000, http.connectTimeoutMillis());
            assertEquals(30000, http.readTimeoutMillis());
            assertEquals(30000, http.writeTimeoutMillis());
        }
    }

    @Test
    public void postUnauthorizedBroadcastsExitAndOtherCodesFail() throws Exception {
        try (LocalServer server = new LocalServer(hit ->
                new LocalServer.Reply(hit.path.endsWith("401") ? 401 : 500, "no"))) {
            Context app = RuntimeEnvironment.getApplication();
            List<Intent> exits = new ArrayList<>();
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    exits.add(intent);
                }
            }, new IntentFilter("com.telvefen.lawyerclient.exit"));
            Model model = new Model(app);
            model.post(server.url("/p401"), map(), null);
            LocalServer.awaitOnMain(() -> exits.size() == 1);
            model.post(server.url("/p500"), map(), null);
            // A 500 reaches onFailure and never onResponse.
            LocalServer.awaitOnMain(() -> model.failures.size() == 1);
            assertTrue(model.answers.isEmpty());
        }
    }

    @Test
    public void phoneCheckAndTwoStepSmsCode() throws Exception {
        try (LocalServer server = new LocalServer(hit -> new LocalServer.Reply(200,
                hit.path.endsWith("TIME") ? "{\"resultState\":\"1\",\"data\":\"tok9\"}"
                        : "{\"resultState\":\"1\",\"data\":{\"code\":\"1234\"}}"))) {
            UserVerify verify = new UserVerify(RuntimeEnvironment.getApplication());
            // Eleven digits starting with 1 pass; ten digits, or a leading 2, fail.
            assertTrue(verify.VerifyAccount("13800138000"));
            assertFalse(verify.VerifyAccount("1380013800"));
            assertFalse(verify.VerifyAccount("23800138000"));

            List<Object> ok = new ArrayList<>();
            verify.setSecurityCodeLisener(new UserVerify.SecurityCodeLisener() {
                @Override
                public void SecurityCodeSuccess(Object result) {
                    ok.add(result);
                }

                @Override
                public void SecurityCodeFail(Object result) {
                    ok.add(null);
                }
            });
            // Two steps: first the token URL, then the code URL with a signed query; the null
            // argument leaves out the user id.
            verify.SecurityCode(server.url("/TIME"), server.url("/CODE"), "13800138000", "attorney", null, "login");
            LocalServer.awaitOnMain(() -> ok.size() == 1);
            assertNotNull(ok.get(0));

            // The first request sends only the phone number.
            assertEquals("phone=13800138000", server.hits.get(0).query);
            // The secret is the MD5 of phone, token and "attorney" joined in that order, here
            // "13800138000tok9attorney", written as 32 lowercase hex digits; %032x restores the
            // leading zeros BigInteger drops.
            String secret = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                    .digest("13800138000tok9attorney".getBytes(StandardCharsets.UTF_8))));
            String query = server.hits.get(1).query;
            assertTrue(query, query.contains("secret=" + secret));
            assertTrue(query.contains("type=login"));
            // The null user id leaves userId out of the query altogether.
            assertFalse(query.contains("userId"));
        }
    }

    @Test
    public void uploadSendsMultipartAndDownloadSavesTheFile() throws Exception {
        // 16 characters repeated 300 times: 4,800 bytes for the download answer.
        byte[] payload = "0123456789abcdef".repeat(300).getBytes(StandardCharsets.UTF_8);
        // POST (the upload) gets JSON and GET (the download) gets the payload.
        try (LocalServer server = new LocalServer(hit -> hit.method.equals("POST")
                ? new LocalServer.Reply(200, "{\"resultState\":\"1\"}")
                : new LocalServer.Reply(200, payload))) {
            Context app = RuntimeEnvironment.getApplication();
            File head = new File(app.getCacheDir(), "head.png");
            Files.write(head.toPath(), "PNGDATA".getBytes(StandardCharsets.UTF_8));

            UploadMultiFile upload = new UploadMultiFile(app);
            List<String> results = new ArrayList<>();
            upload.setOnResultLisener(new UploadMultiFile.OnResultLisener() {
                @Override
                public void UploadSuccess(String result) {
                    results.add(result);
                }

                @Override
                public void UoloadFail(IOException e) {
                    results.add(null);
                }
            });
            upload.SingleUploadFile(server.url("/up"), map("nickname", "n1"), map("token", "t"), head, "headImgFile");
            LocalServer.awaitOnMain(() -> results.size() == 1);
            assertEquals("{\"resultState\":\"1\"}", results.get(0));
            LocalServer.Hit up = server.hits.get(0);
            assertTrue(up.contentType.startsWith("multipart/form-data"));
            assertTrue(up.body.contains("name=\"nickname\""));
            // The file part uses the given field name and the file's own name, followed by its
            // bytes.
            assertTrue(up.body.contains("name=\"headImgFile\"; filename=\"head.png\""));
            assertTrue(up.body.contains("PNGDATA"));

            File dir = new File(app.getCacheDir(), "dl");
            List<File> saved = new ArrayList<>();
            List<Integer> progress = new ArrayList<>();
            // A null file name makes the file take its name from the URL's last segment, as the
            // assertion on v.mp4 shows.
            DownLoadUtil.get(app).download(server.url("/files/v.mp4"), dir.getPath(), null,
                    new DownLoadUtil.OnDownloadListener() {
                        @Override
                        public void onDownloadSuccess(File file) {
                            saved.add(file);
                        }

                        @Override
                        public void onDownloading(int p) {
                            progress.add(p);
                        }

                        @Override
                        public void onDownloadFailed() {
                            saved.add(null);
                        }
                    });
            LocalServer.awaitOnMain(() -> saved.size() == 1);
            assertEquals(new File(dir, "v.mp4"), saved.get(0));
            assertArrayEquals(payload, Files.readAllBytes(saved.get(0).toPath()));
            // The final progress report is 100.
            assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        }
    }

    @Test
    public void uploadIsSentWholeAgainOnARetryAndAnswersCutShortFail() throws Exception {
        int[] calls = {0};
        // The first request gets 408 and every later one gets success.
        try (LocalServer server = new LocalServer(hit -> calls[0]++ == 0 ? new LocalServer.Reply(408, "again")
                : new LocalServer.Reply(200, "{\"resultState\":\"1\"}"));
             ServerSocket broken = cutShort()) {
            Context app = RuntimeEnvironment.getApplication();
            File head = new File(app.getCacheDir(), "head.png");
            Files.write(head.toPath(), "PNGDATA".getBytes(StandardCharsets.UTF_8));
            UploadMultiFile upload = new UploadMultiFile(app);
            // The upload client's connect timeout is 600,000 ms, ten minutes.
            assertEquals(600000, client(upload, "okHttpClient").connectTimeoutMillis());
            List<Object> results = new ArrayList<>();
            upload.setOnResultLisener(new UploadMultiFile.OnResultLisener() {
                @Override
                public void UploadSuccess(String result) {
                    results.add(result);
                }

                @Override
                public void UoloadFail(IOException e) {
                    results.add(e);
                }
            });
            upload.SingleUploadFile(server.url("/up"), null, null, head, "headImgFile");
            LocalServer.awaitOnMain(() -> results.size() == 1);
            assertEquals("{\"resultState\":\"1\"}", results.get(0));
            // OkHttp repeats a request once after a 408; two hits, the second still carrying the
            // file bytes, show the multipart body is sent whole again.
            assertEquals(2, server.hits.size());
            assertTrue(server.hits.get(1).body.contains("PNGDATA"));

            String url = "http://127.0.0.1:" + broken.getLocalPort() + "/cut";
            // Upload, GET and POST all go to the truncating server; each must fail rather than
            // pass on the 5 bytes it got.
            upload.SingleUploadFile(url, null, null, head, "headImgFile");
            Model model = new Model(app);
            model.get(url, map(), null);
            model.post(url, map("a", "1"), null);
            LocalServer.awaitOnMain(() -> results.size() == 2 && model.failures.size() == 2);
            assertTrue(results.get(1) instanceof IOException);
            assertTrue(model.answers.isEmpty());
        }
    }

    @Test
    public void failedDownloadsReportOnTheMainLooperAndSaveNothing() throws Exception {
        // The handler is never called: the server is closed before any request, so its URL now
        // refuses connections.
        LocalServer gone = new LocalServer(hit -> null);
        String refused = gone.url("/files/b.mp4");
        gone.close();
        try (LocalServer server = new LocalServer(hit -> new LocalServer.Reply(404, "not found"))) {
            Context app = RuntimeEnvironment.getApplication();
            File dir = new File(app.getCacheDir(), "failed");
            // Copy-on-write, because the listener may be called off the test thread and records
            // which looper it ran on.
            List<String> got = new CopyOnWriteArrayList<>();
            DownLoadUtil.OnDownloadListener library = new DownLoadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(File file) {
                    got.add("saved " + file.getName());
                }

                @Override
                public void onDownloading(int progress) {
                }

                @Override
                public void onDownloadFailed() {
                    got.add(Looper.myLooper() == Looper.getMainLooper() ? "failed" : "failed off the main looper");
                }
            };
            // The chat library's downloader reports into the same list through this forwarder, so
            // both downloaders are held to the same rule.
            com.hyphenate.easeui.utils.DownLoadUtil.OnDownloadListener chat =
                    new com.hyphenate.easeui.utils.DownLoadUtil.OnDownloadListener() {
                        @Override
                        public void onDownloadSuccess(File file) {
                            library.onDownloadSuccess(file);
                        }

                        @Override
                        public void onDownloading(int progress) {
                        }

                        @Override
                        public void onDownloadFailed() {
                            library.onDownloadFailed();
                        }
                    };
            // Each downloader is tried with a 404 answer and with a refused connection.
            DownLoadUtil.get(app).download(server.url("/files/a.mp4"), dir.getPath(), null, library);
            DownLoadUtil.get(app).download(refused, dir.getPath(), null, library);
            com.hyphenate.easeui.utils.DownLoadUtil.get(app).download(server.url("/files/c.mp4"), dir.getPath(), null, chat);
            com.hyphenate.easeui.utils.DownLoadUtil.get(app).download(refused, dir.getPath(), null, chat);
            LocalServer.awaitOnMain(() -> got.size() == 4);
            // All four failures come back on the main looper.
            assertEquals(Arrays.asList("failed", "failed", "failed", "failed"), got);
            assertFalse(new File(dir, "a.mp4").exists());
            // A 404 leaves no file behind.
            assertFalse(new File(dir, "c.mp4").exists());
        }
    }
}
