/*
 * Checks that MapHelp.computDistance answers with the text 未知 instead of a distance when either
 * point has no usable coordinate: empty strings, zeros or null.
 */
package com.jd.mrd.delivery.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MapHelpTest {

    @Test
    public void noDistanceWithoutACoordinate() {
        assertEquals("未知", MapHelp.computDistance("", "", "39.9", "116.4"));
        assertEquals("未知", MapHelp.computDistance("0", "0", "39.9", "116.4"));
        assertEquals("未知", MapHelp.computDistance("39.9", "116.4", null, "116.4"));
    }
}
