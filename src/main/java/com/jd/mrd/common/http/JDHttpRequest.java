/*
 * addTask posts onStart to the main looper, then starts a new thread per request. That thread
 * builds the form, calls post, parses the reply and posts exactly one of onSuccess or onError
 * back. post is the blocking part and can also be called directly from any background thread.
 * addTask never calls onProgress.
 */
package com.jd.mrd.common.http;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends a request as a form POST carrying pin and ticket, off the main thread. The reply is a JSON
 * object {"code", "message", "data"}: code 0 reaches onSuccess, any other code onError with that
 * code and message. Every listener call runs on the main thread.
 */
public class JDHttpRequest {

    /**
     * The error code when no reply came (no connection, an HTTP status other than 200, no JSON).
     */
    public static final int NET_ERROR = -2;

    /**
     * Milliseconds, used for both the connect timeout and the read timeout, so a silent server
     * fails after about 15 s in either phase.
     */
    private static final int TIMEOUT = 15000;

    public interface IHttpTaskListener {
        void onStart();

        void onProgress(int currProgress, int currDataLength, int maxDataLength);

        void onError(HttpError error);

        void onSuccess(HttpResponse response);
    }

    public static void addTask(final HttpRequestSetting setting) {
        // Bound to the main looper, so posts from the worker thread run on the UI thread whatever
        // thread called addTask.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final IHttpTaskListener listener = setting.listener;
        // Posted rather than called directly, and queued before the thread starts, so onStart runs
        // on the main thread and always before the result callback posted to the same handler.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        // One new thread per call with no pool, so concurrent requests all run in parallel.
        new Thread("JDHttpRequest") {
            @Override
            public void run() {
                HttpResponse response = null;
                HttpError error = null;
                try {
                    // Insertion order puts pin and ticket first; a request field with the same key
                    // replaces their value but keeps that position.
                    Map<String, String> form = new LinkedHashMap<String, String>();
                    form.put("pin", HttpRequestStringHandler.pin);
                    form.put("ticket", HttpRequestStringHandler.ticket);
                    form.putAll(setting.requestParams.params);
                    // A reply that is not a JSON object throws JSONException and is reported as
                    // NET_ERROR.
                    JSONObject json = new JSONObject(post(setting.getUrl(), null, form));
                    // getInt throws when "code" is missing or not convertible to an int, which is
                    // also reported as NET_ERROR.
                    int code = json.getInt("code");
                    if (code == 0) {
                        response = new HttpResponse(json);
                    } else {
                        // optString gives "" when the reply has no message.
                        error = new HttpError(code, json.optString("message"));
                    }
                } catch (Exception e) {
                    // The message is the exception's toString, i.e. its class name followed by its
                    // detail text.
                    error = new HttpError(NET_ERROR, e.toString());
                }
                // Copied into final locals because the anonymous Runnable can capture only final
                // variables; exactly one of the two is non-null here.
                final HttpResponse finalResponse = response;
                final HttpError finalError = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalError == null) {
                            listener.onSuccess(finalResponse);
                        } else {
                            listener.onError(finalError);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * A form POST (UTF-8) with the given headers; returns the reply body when the status is 200.
     * A null value is sent as "".
     */
    public static String post(String url, Map<String, String> headers, Map<String, String> form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            // Joins encoded key=value pairs with &; e.g. {pin: null, a: "x y"} gives "pin=&a=x+y",
            // since URLEncoder turns a space into +.
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        // setDoOutput makes HttpURLConnection send the body written below as a POST.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        try {
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200, including other 2xx codes, becomes an IOException, which
            // addTask reports as NET_ERROR.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return bytes.toString("UTF-8");
        } finally {
            // Runs after a return and after every throw, releasing the connection.
            connection.disconnect();
        }
    }
}
