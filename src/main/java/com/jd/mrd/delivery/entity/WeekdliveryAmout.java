/*
 * Holds one day's delivery date as a yyyy-MM-dd string together with that day's delivery count.
 * The index constructor takes both values from the parallel seven-entry tables date and arr.
 * getDay turns the date into a sortable integer.
 */
package com.jd.mrd.delivery.entity;

import com.jd.mrd.common.util.DateUtil;

import java.io.Serializable;

public class WeekdliveryAmout implements Serializable{

    private String CURRDELIVDATE;

    private int CURRDAYAMOUNT;

    int[] arr = new int[7];

    String[] date = { "2014-01-29", "2014-01-30", "2014-01-31", "2014-02-01",
            "2014-02-02", "2014-02-03", "2014-02-04" };

    public WeekdliveryAmout(){}

    /**
     * i must be 0 to 6, or the array reads throw. arr is freshly zero-filled when this body runs,
     * so the count starts at 0.
     */
    public WeekdliveryAmout(int i){
        this.CURRDELIVDATE = date[i];
        this.CURRDAYAMOUNT = arr[i];
    }

    public String getCURRDELIVDATE()
    {
        return CURRDELIVDATE;
    }

    public void setCURRDELIVDATE(String cURRDELIVDATE)
    {
        CURRDELIVDATE = cURRDELIVDATE;
    }

    public int getCURRDAYAMOUNT()
    {
        return CURRDAYAMOUNT;
    }

    public void setCURRDAYAMOUNT(int cURRDAYAMOUNT)
    {
        CURRDAYAMOUNT = cURRDAYAMOUNT;
    }

    /**
     * Parses and re-formats the date through DateUtil, then joins the year, month and day digits.
     * A yyyy-MM-dd string therefore becomes the integer yyyyMMdd, and later days compare larger.
     */
    public int getDay()
    {
        String day[] = DateUtil.parseDate(DateUtil.parseDate(this.CURRDELIVDATE,
                "yyyy-MM-dd"),"yyyy-MM-dd").split("-");
        return Integer.parseInt(day[0]+day[1]+day[2]);
    }

}
