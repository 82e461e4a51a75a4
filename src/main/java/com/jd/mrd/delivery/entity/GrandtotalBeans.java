/*
 * Read-only wrapper for a single int total, beansCount, which stays 0 unless filled directly.
 */
package com.jd.mrd.delivery.entity;

public class GrandtotalBeans {
    private int beansCount;

    public int getBeansCount() { return beansCount; }
}
