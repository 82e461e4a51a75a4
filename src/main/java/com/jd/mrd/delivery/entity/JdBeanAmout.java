/*
 * Read-only pair of int counts, today's and the total, with no setters; both are 0 when unfilled.
 */
package com.jd.mrd.delivery.entity;

public class JdBeanAmout {
    private int todayBeanCounts;
    private int totalBeanCounts;

    public int getTodayBeanCounts() { return todayBeanCounts; }
    public int getTotalBeanCounts() { return totalBeanCounts; }
}
