package com.jd.mrd.delivery.entity;

public class ImpressLabel {
    private String impressionName;
    private int hitsCount;

    public String getImpressionName() { return impressionName; }
    public void setImpressionName(String impressionName) { this.impressionName = impressionName; }
    public int getHitsCount() { return hitsCount; }
    public void setHitsCount(int hitsCount) { this.hitsCount = hitsCount; }
}
