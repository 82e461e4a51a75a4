package com.jd.mrd.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.TypeReference;
import com.jd.mrd.common.msg.ClientConfig;
import com.jd.mrd.network_common.Interface.IHttpCallBack;
import com.jd.mrd.network_common.Management.BaseManagment;
import com.jd.mrd.network_common.bean.HttpRequestBean;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/** Path A (JDHttpRequest) and the gateway path (BaseManagment) against a listener on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpRequestTest {

    private HttpServer server;
    private final List<String> seen = new ArrayList<String>();   // "path body ticketHeader"
    private final List<Object> results = new ArrayList<Object>();

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    String path = exchange.getRequestURI().getPath();
                    String body = URLDecoder.decode(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next(), "UTF-8");
                    seen.add(path + " " + body + " " + exchange.getRequestHeaders().getFirst("ticket"));
                    String reply = path.equals("/mrd/isAdmin") ? "{\"code\":0,\"data\":true}"
                            : path.equals("/cas/loginSecurity") ? "{\"code\":700,\"message\":\"已绑定\"}"
                            : path.equals("/mvc/jnJSFHttpGWP") ? "{\"code\":\"0\",\"data\":[1,2]}" : null;
                    byte[] bytes = reply == null ? new byte[0] : reply.getBytes("UTF-8");
                    exchange.sendResponseHeaders(reply == null ? 500 : 200, bytes.length == 0 ? -1 : bytes.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(bytes);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        server.start();
        System.setProperty(ClientConfig.LOCAL_SERVER, server.getAddress().getPort() + ":1");
    }

    @After
    public void stop() {
        server.stop(0);
        System.clearProperty(ClientConfig.LOCAL_SERVER);
        HttpRequestStringHandler.pin = null;
        HttpRequestStringHandler.ticket = null;
    }

    private void awaitResults(int count) throws InterruptedException {
        for (int i = 0; i < 500 && results.size() < count; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, results.size());
    }

    private JDHttpRequest.IHttpTaskListener listener() {
        return new JDHttpRequest.IHttpTaskListener() {
            public void onStart() {
                results.add("start on main " + (Looper.myLooper() == Looper.getMainLooper()));
            }

            public void onProgress(int currProgress, int currDataLength, int maxDataLength) {
            }

            public void onError(HttpError error) {
                results.add((Looper.myLooper() == Looper.getMainLooper()) + " " + error.getErrorCode() + " " + error.getMessage());
            }

            public void onSuccess(HttpResponse response) {
                results.add((Looper.myLooper() == Looper.getMainLooper()) + " " + response.getJsonObject().optBoolean("data"));
            }
        };
    }

    @Test
    public void pathJoinsConfiguredHostAndCarriesPinTicketAndParams() throws Exception {
        HttpRequestStringHandler.pin = "courier1";
        HttpRequestStringHandler.ticket = "T-1";
        HttpRequestSetting setting = new HttpRequestSetting("/mrd/isAdmin", listener());
        RequestParams params = new RequestParams();
        params.addParams("erpid", "courier1");
        setting.setRequestParams(params);
        JDHttpRequest.addTask(setting);
        awaitResults(2);
        assertEquals("start on main true", results.get(0));
        assertEquals("true true", results.get(1));
        assertEquals("/mrd/isAdmin pin=courier1&ticket=T-1&erpid=courier1 null", seen.get(0));
    }

    @Test
    public void nonZeroCodeAndFailedReplyReachOnError() throws Exception {
        HttpRequestSetting login = new HttpRequestSetting(
                ClientConfig.getMrdHttpServerAddress(ClientConfig.isRealServer) + "/cas/loginSecurity", false, listener());
        login.setAgreement(HttpRequestSetting.AGREEMENT.HTTPS);
        JDHttpRequest.addTask(login);
        awaitResults(2);
        assertEquals("true 700 已绑定", results.get(1));

        JDHttpRequest.addTask(new HttpRequestSetting("/mrd/missing", listener()));
        awaitResults(4);
        assertTrue(results.get(3).toString(), results.get(3).toString().startsWith("true " + JDHttpRequest.NET_ERROR + " "));
    }

    private HttpRequestBean<Map<String, Object>> gatewayRequest(int type) {
        HttpRequestBean<Map<String, Object>> request = new HttpRequestBean<Map<String, Object>>();
        request.setUrl(ClientConfig.getGWHttpServerAddress(ClientConfig.isRealServer) + "/mvc/jnJSFHttpGWP");
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("ticket", "T-2");
        request.setHeaderMap(headers);
        HashMap<String, String> body = new HashMap<String, String>();
        body.put("method", "getStudyResources");
        request.setBodyMap(body);
        request.setType(type);
        request.setTypeReference(new TypeReference<Map<String, Object>>() {});
        request.setTag("tag" + type);
        request.setCallBack(new IHttpCallBack() {
            public void onStartCallBack(String tag) {
            }

            public void onCancelCallBack(String tag) {
            }

            public <T> void onSuccessCallBack(T t, String tag) {
                results.add((Looper.myLooper() == Looper.getMainLooper()) + " " + tag + " " + ((Map) t).get("data"));
            }

            public void onFailureCallBack(String failureMsg, String tag) {
                results.add((Looper.myLooper() == Looper.getMainLooper()) + " " + tag + " failed");
            }
        });
        return request;
    }

    @Test
    public void gatewayPostsFormWithHeadersAndParsesReplyOnMainThread() throws Exception {
        BaseManagment.perHttpRequest(gatewayRequest(101), RuntimeEnvironment.getApplication());
        awaitResults(1);
        assertEquals("true tag101 [1,2]", results.get(0));
        assertEquals("/mvc/jnJSFHttpGWP method=getStudyResources T-2", seen.get(0));

        BaseManagment.perHttpRequest(gatewayRequest(100), RuntimeEnvironment.getApplication());
        awaitResults(2);
        assertEquals("true tag100 failed", results.get(1));
    }
}
