/*
 * Holds a courier's delivery counts and turns two of them into percentage text based on
 * DELIVAMOUNT. Only DELIVAMOUNT has a setter among the counts. Both percent fields stay "0" until
 * their no-argument setters run.
 */
package com.jd.mrd.delivery.entity;

import java.text.DecimalFormat;

/**
 * Delivery counts (JSONHelper): delivered, hurled, rejected and re-cast, plus the day and month
 * totals. The percent setters compute from DELIVAMOUNT, so call them after it is set.
 */
public class DeliveryAmount {
    private int DELIVAMOUNT;
    private int HURLAMOUNT;
    private int REJECTAMOUNT;
    private int RECASTAMOUNT;
    private int DAYDELIVAMOUNT;
    private int MONTHDELIVAMOUNT;
    /**
     * Starts as "0", so getHurlPercent returns usable text even if setHurlPercent is never called.
     */
    private String hurlPercent = "0";
    private String rejectpercent = "0";

    public int getDELIVAMOUNT() { return DELIVAMOUNT; }
    /**
     * Changing this after the percent setters have run leaves hurlPercent and rejectpercent stale
     * until those setters are called again.
     */
    public void setDELIVAMOUNT(int DELIVAMOUNT) { this.DELIVAMOUNT = DELIVAMOUNT; }
    public int getHURLAMOUNT() { return HURLAMOUNT; }
    public int getREJECTAMOUNT() { return REJECTAMOUNT; }
    public int getRECASTAMOUNT() { return RECASTAMOUNT; }
    public int getDAYDELIVAMOUNT() { return DAYDELIVAMOUNT; }
    public int getMONTHDELIVAMOUNT() { return MONTHDELIVAMOUNT; }
    public String getHurlPercent() { return hurlPercent; }
    public String getRejectpercent() { return rejectpercent; }

    /**
     * HURLAMOUNT as a percent of DELIVAMOUNT with one decimal: 3 of 200 gives "1.5".
     */
    public void setHurlPercent() {
        hurlPercent = percent(HURLAMOUNT);
    }

    /**
     * Same formula as setHurlPercent, applied to REJECTAMOUNT: 5 of 40 gives "12.5".
     */
    public void setRejectpercent() {
        rejectpercent = percent(REJECTAMOUNT);
    }

    /**
     * "0" when nothing was delivered.
     */
    private String percent(int amount) {
        // Multiplying by 100.0 makes the division floating point, so 1 of 3 gives 33.33… rather
        // than 0. The "0.#" pattern keeps at most one decimal and drops a zero fraction, so 1 of 3
        // gives "33.3" and 2 of 4 gives "50".
        return DELIVAMOUNT == 0 ? "0" : new DecimalFormat("0.#").format(amount * 100.0 / DELIVAMOUNT);
    }
}
