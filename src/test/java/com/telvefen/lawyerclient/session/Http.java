package com.telvefen.lawyerclient.session;

import com.google.gson.JsonObject;
import com.telvefen.lawyerclient.AppTest;

import java.io.IOException;


/** Requests to the server stand-in as another party makes them: a lawyer's IM client, or the member's own session (token). */
public final class Http {
    private Http() {
    }

    /** A lawyer's text message to the member, through the IM server as the README shows. */
    public static void lawyerSays(String lawyer, String member, String text) throws IOException {
        // The IM server takes a text message as from and to accounts, type TXT, and the text under
        // body.
        JsonObject msg = new JsonObject();
        msg.addProperty("from", lawyer);
        msg.addProperty("to", member);
        msg.addProperty("type", "TXT");
        JsonObject body = new JsonObject();
        body.addProperty("text", text);
        msg.add("body", body);
        AppTest.post(false, "im/send", "msg", msg.toString());
    }

    /** What the IM server queued for this account since its last poll (as its own client would fetch it). */
    public static String poll(String account) throws IOException {
        // Only the data field of the reply, as JSON text, is returned.
        return AppTest.post(false, "im/poll", "user", account).get("data").toString();
    }
}
