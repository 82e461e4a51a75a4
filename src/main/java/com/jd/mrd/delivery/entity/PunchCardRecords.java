/*
 * Read-only punch-card record of three strings and an int status; only reflection-based parsing
 * can fill it, otherwise fields stay null and 0.
 */
package com.jd.mrd.delivery.entity;

public class PunchCardRecords {
    private String currentDay;
    private String currentWeek;
    private String recordDesc;
    private int status;

    public String getCurrentDay() { return currentDay; }
    public String getCurrentWeek() { return currentWeek; }
    public String getRecordDesc() { return recordDesc; }
    public int getStatus() { return status; }
}
