package com.jd.mrd.delivery.http;

import static org.junit.Assert.assertEquals;

import com.jd.mrd.common.msg.ClientConfig;

import org.junit.Test;

public class HttpSettingTest {

    @Test
    public void joinsHostFunctionIdAndParams() {
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("feedBack/saveFeedBack");
        setting.putMapParams("erpName", "zhangsan");
        setting.putMapParams("feedBackContent", "%E5%A5%BD");
        String url = ClientConfig.getHttpServerAddress(ClientConfig.isRealServer)
                + "/feedBack/saveFeedBack?erpName=zhangsan&feedBackContent=%E5%A5%BD";
        assertEquals(url, setting.creatFinalUrl());
        assertEquals(url, setting.creatFinalUrl());
    }

    @Test
    public void oneSlashAndAmpersandAfterAnOwnQuery() {
        HttpSetting setting = new HttpSetting();
        setting.setHost("http://127.0.0.1:8080/");
        setting.setFunctionId("/mrd/queryOrderInfo?deliveryId=7");
        assertEquals("http://127.0.0.1:8080/mrd/queryOrderInfo?deliveryId=7", setting.creatFinalUrl());
        setting.putMapParams("erpName", "a");
        assertEquals("http://127.0.0.1:8080/mrd/queryOrderInfo?deliveryId=7&erpName=a", setting.creatFinalUrl());
    }
}
