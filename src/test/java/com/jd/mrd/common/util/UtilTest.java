package com.jd.mrd.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Application;

import com.jd.mrd.delivery.entity.DeliveryAmount;
import com.jd.mrd.delivery.entity.LocalStaffInfo;
import com.jd.mrd.delivery.entity.WeekdliveryAmout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilTest {

    @Test
    public void savedPasswordEncodingRoundTrips() throws Exception {
        String encoded = DesUtil.encodeDes("pa$$ 密码1");
        assertFalse(encoded.contains("pa$$"));
        assertEquals("pa$$ 密码1", DesUtil.decodeDes(encoded));
        try {
            DesUtil.decodeDes("not the encoding");
            fail();
        } catch (Exception expected) {
        }
    }

    @Test
    public void jsonKeysFillFieldsOfTheSameNameIncludingUpperCaseAndArrays() throws Exception {
        DeliveryAmount amount = JSONHelper.parseObject(
                new JSONObject("{\"DELIVAMOUNT\":200,\"HURLAMOUNT\":\"3\",\"unknown\":1}"), DeliveryAmount.class);
        assertEquals(200, amount.getDELIVAMOUNT());
        amount.setHurlPercent();
        assertEquals("1.5", amount.getHurlPercent());

        String week = "[{\"CURRDELIVDATE\":\"2015-03-02\",\"CURRDAYAMOUNT\":7},{\"CURRDELIVDATE\":\"2015-03-03\"}]";
        WeekdliveryAmout[] days = JSONHelper.parseArray(new JSONArray(week), WeekdliveryAmout.class);
        assertEquals(2, days.length);
        assertEquals(7, days[0].getCURRDAYAMOUNT());
        assertEquals(20150303, days[1].getDay());
        assertEquals(2, JSONHelper.parseArray(week, WeekdliveryAmout.class).length);

        ArrayList<LocalStaffInfo> staff = (ArrayList<LocalStaffInfo>) JSONHelper.parseCollection(
                new JSONArray("[{\"staffNo\":\"20138\",\"realName\":\"王五\"}]"), ArrayList.class, LocalStaffInfo.class);
        assertEquals("王五", staff.get(0).getRealName());
        try {
            JSONHelper.parseObject("[1]", DeliveryAmount.class);
            fail();
        } catch (JSONException expected) {
        }
    }
}
