/*
 * Read-only impression label holding its name and hit count, with no setters.
 */
package com.jd.mrd.delivery.entity;

public class ImpressLabel {
    private String impressionName;
    private int hitsCount;

    public String getImpressionName() { return impressionName; }
    public int getHitsCount() { return hitsCount; }
}
