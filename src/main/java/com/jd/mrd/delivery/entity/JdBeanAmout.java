package com.jd.mrd.delivery.entity;

public class JdBeanAmout {
    private int todayBeanCounts;
    private int totalBeanCounts;

    public int getTodayBeanCounts() { return todayBeanCounts; }
    public void setTodayBeanCounts(int todayBeanCounts) { this.todayBeanCounts = todayBeanCounts; }
    public int getTotalBeanCounts() { return totalBeanCounts; }
    public void setTotalBeanCounts(int totalBeanCounts) { this.totalBeanCounts = totalBeanCounts; }
}
