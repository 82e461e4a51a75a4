package com.jd.mrd.common.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The form fields of a request.
 */
public class RequestParams {

    final Map<String, String> params = new LinkedHashMap<String, String>();

    public void addParams(String key, String value) {
        params.put(key, value);
    }
}
