/*
 * Read-only totals for one courier. The lap count arrives as text, and getFloatDELIVERYROUND
 * converts it to a number for numeric use.
 */
package com.jd.mrd.delivery.entity;

/**
 * A courier's totals (JSONHelper): distance, delivery time, parcels, and laps round the earth
 * as text ("1.25").
 */
public class DeliveryTotalInfo {
    private long DISTANCE;
    private long DELIVERYTIME;
    private long DELIVERYAMOUNT;
    private String DELIVERYROUND;

    public long getDISTANCE() { return DISTANCE; }
    public long getDELIVERYTIME() { return DELIVERYTIME; }
    public long getDELIVERYAMOUNT() { return DELIVERYAMOUNT; }
    public String getDELIVERYROUND() { return DELIVERYROUND; }

    /**
     * 0 when the laps are missing or not a number.
     */
    public float getFloatDELIVERYROUND() {
        try {
            // parseFloat throws on null and on non-numeric text, and the catch turns both into 0,
            // so "1.25" gives 1.25 and "abc" gives 0, the same as a real zero.
            return Float.parseFloat(DELIVERYROUND);
        } catch (Exception e) {
            return 0;
        }
    }
}
