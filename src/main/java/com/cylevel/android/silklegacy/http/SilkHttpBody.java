package com.cylevel.android.silklegacy.http;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A POST body holding a JSON object as UTF-8 text. The content type comes from the client's
 * headers.
 */
public class SilkHttpBody {

    private final byte[] mContent;

    public SilkHttpBody(JSONObject json) {
        mContent = json.toString().getBytes(StandardCharsets.UTF_8);
    }

    byte[] getContent() {
        return mContent;
    }
}
