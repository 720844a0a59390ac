package com.telvefen.lawyerclient.session;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadevan.libary.util.cache.SharedUtils;
import com.telvefen.lawyerclient.AppTest;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Requests to the server stand-in as another party makes them: a lawyer's IM client, or the member's own session (token). */
public final class Http {
    private Http() {
    }

    /** POST form pairs k1, v1, k2, v2 ...; with the logged-in member's token when asMember. */
    public static JsonObject post(boolean asMember, String path, String... kv) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        Request.Builder b = new Request.Builder().url(AppTest.BASE + path).post(form.build());
        if (asMember) b.header("token", (String) SharedUtils.getParam("token", ""));
        try (okhttp3.Response r = new OkHttpClient().newCall(b.build()).execute()) {
            return new JsonParser().parse(r.body().string()).getAsJsonObject();
        }
    }

    /** A lawyer's text message to the member, through the IM server as the README shows. */
    public static void lawyerSays(String lawyer, String member, String text) throws IOException {
        JsonObject msg = new JsonObject();
        msg.addProperty("from", lawyer);
        msg.addProperty("to", member);
        msg.addProperty("type", "TXT");
        JsonObject body = new JsonObject();
        body.addProperty("text", text);
        msg.add("body", body);
        post(false, "im/send", "msg", msg.toString());
    }

    /** What the IM server queued for this account since its last poll (as its own client would fetch it). */
    public static String poll(String account) throws IOException {
        return post(false, "im/poll", "user", account).get("data").toString();
    }
}
