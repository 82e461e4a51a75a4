/*
 * Wraps the parsed reply passed to onSuccess; callers read "data" and any other keys from the
 * object themselves.
 */
package com.jd.mrd.common.http;

import org.json.JSONObject;

/**
 * A reply whose code is 0: the whole JSON object.
 */
public class HttpResponse {

    private final JSONObject jsonObject;

    HttpResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }
}
