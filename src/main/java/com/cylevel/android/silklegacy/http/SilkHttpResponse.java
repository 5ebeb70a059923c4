package com.cylevel.android.silklegacy.http;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The status and the UTF-8 body of a finished request. HTTP error statuses are not exceptions;
 * the API reports its errors inside the JSON.
 */
public class SilkHttpResponse {

    /**
     * The body is not a JSON object.
     */
    public static class InvalidJSONException extends Exception {

        public InvalidJSONException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private final int mStatus;
    private final String mContent;

    SilkHttpResponse(int status, byte[] content) {
        mStatus = status;
        mContent = new String(content, StandardCharsets.UTF_8);
    }

    public String getContentString() {
        return mContent;
    }

    public JSONObject getContentJSON() throws InvalidJSONException {
        try {
            return new JSONObject(mContent);
        } catch (JSONException e) {
            throw new InvalidJSONException("The server sent an invalid answer (HTTP " + mStatus + ")", e);
        }
    }
}
