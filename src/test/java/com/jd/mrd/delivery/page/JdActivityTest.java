package com.jd.mrd.delivery.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jd.mrd.common.msg.ClientConfig;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.TestSupport;
import com.jd.mrd.delivery.entity.UserInfoBean;
import com.jd.mrd.delivery.view.TitleView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** JdActivity loads by itself once after the screen's onCreate, on every loadData call, and not when isLoaded is set. */
@RunWith(RobolectricTestRunner.class)
public class JdActivityTest {
    private HttpServer server;
    private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) {
                try {
                    seen.add(exchange.getRequestURI().toString());
                    byte[] reply = "{\"code\":0,\"data\":[]}".getBytes("UTF-8");
                    exchange.sendResponseHeaders(200, reply.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(reply);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        server.start();
        System.setProperty(ClientConfig.LOCAL_SERVER, server.getAddress().getPort() + ":1");
        UserInfoBean user = new UserInfoBean();
        user.setName("courier1");
        user.setStaffNo("1001");
        user.setSiteCode("S1");
        JDSendApp.getInstance().setUserInfo(user);
    }

    @After
    public void stop() {
        server.stop(0);
        System.clearProperty(ClientConfig.LOCAL_SERVER);
    }

    private void settle(final int requests) throws Exception {
        TestSupport.waitFor(requests + " requests", new TestSupport.Condition() {
            public boolean holds() {
                return seen.size() >= requests;
            }
        });
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void loadsOnceByItselfAndOnEveryCall() throws Exception {
        ActivityController<CancelBindingPhoneNumberActivity> controller =
                Robolectric.buildActivity(CancelBindingPhoneNumberActivity.class).setup();
        settle(1);
        controller.pause().stop().restart().start().resume();
        settle(1);
        assertEquals(Collections.singletonList("/mrd/getStaffBySiteCode?siteCode=S1"), seen);

        TitleView title = (TitleView) controller.get().findViewById(R.id.cancel_binding_phonenumber_title);
        title.getRightImgButton().performClick();
        settle(2);
        assertEquals(2, seen.size());
    }

    @Test
    public void noLoadOfItsOwnWhenTheScreenSetIsLoaded() throws Exception {
        // couponActvity sets isLoaded and has no HttpSetting for the base: a load by the base would throw here.
        couponActvity coupon = Robolectric.buildActivity(couponActvity.class).setup().get();
        settle(1);
        assertFalse(coupon.isFinishing());
        assertEquals("/coupon/queryBind?erpName=courier1", seen.get(0));
        for (String request : seen) {
            assertTrue(request, request.startsWith("/coupon/"));
        }
    }
}
