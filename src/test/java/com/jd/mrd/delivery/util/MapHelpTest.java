package com.jd.mrd.delivery.util;

import static org.junit.Assert.assertEquals;

import com.jd.mrd.delivery.entity.OrderTaskBean;

import org.junit.Test;

public class MapHelpTest {

    @Test
    public void distanceInMetresAndKilometres() {
        assertEquals(111319.5, MapHelp.gps2m(39.0, 116.0, 40.0, 116.0), 0.1);
        assertEquals("854m", MapHelp.computDistance("39.9", "116.4", "39.9", "116.41"));
        assertEquals("11.1km", MapHelp.computDistance("39.9", "116.4", "40.0", "116.4"));
        OrderTaskBean order = new OrderTaskBean();
        order.setShopLatitude("40.0");
        order.setShopLongitude("116.4");
        order.setReceiveLatitude("39.9");
        order.setReceiveLongitude("116.4");
        assertEquals("11.1km", MapHelp.computDistance("39.9", "116.4", order));
    }

    @Test
    public void noDistanceWithoutACoordinate() {
        assertEquals("未知", MapHelp.computDistance("", "", "39.9", "116.4"));
        assertEquals("未知", MapHelp.computDistance("0", "0", "39.9", "116.4"));
        assertEquals("未知", MapHelp.computDistance("39.9", "116.4", null, "116.4"));
    }
}
