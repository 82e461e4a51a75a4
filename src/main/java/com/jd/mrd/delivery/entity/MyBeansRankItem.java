/*
 * Mutable leaderboard row: a rank and beans count for one staff member, with that member's erp,
 * name, photo and sig. Site, org and area are each held as an id and name pair.
 */
package com.jd.mrd.delivery.entity;

public class MyBeansRankItem {
    private int id;
    /**
     * Stored as given; nothing here checks that ranks are unique or that they follow beansCount
     * order.
     */
    private int rank;
    private int beansCount;
    private String staffErp;
    private String staffName;
    private String staffPhoto;
    /**
     * Stored and returned unchanged, in the same way as the sig in LocalStaffInfo.
     */
    private String sig;
    /**
     * Site, org and area each keep an id and a name that are set separately, so nothing keeps a
     * name in step with its id.
     */
    private int siteId;
    private String siteName;
    private int orgId;
    private String orgName;
    private int areaId;
    private String areaName;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getRank() { return rank; }
    public void setRank(int rank) { this.rank = rank; }
    public int getBeansCount() { return beansCount; }
    public void setBeansCount(int beansCount) { this.beansCount = beansCount; }
    public String getStaffErp() { return staffErp; }
    public void setStaffErp(String staffErp) { this.staffErp = staffErp; }
    public String getStaffName() { return staffName; }
    public void setStaffName(String staffName) { this.staffName = staffName; }
    public String getStaffPhoto() { return staffPhoto; }
    public void setStaffPhoto(String staffPhoto) { this.staffPhoto = staffPhoto; }
    public String getSig() { return sig; }
    public void setSig(String sig) { this.sig = sig; }
    public int getSiteId() { return siteId; }
    public void setSiteId(int siteId) { this.siteId = siteId; }
    public String getSiteName() { return siteName; }
    public void setSiteName(String siteName) { this.siteName = siteName; }
    public int getOrgId() { return orgId; }
    public void setOrgId(int orgId) { this.orgId = orgId; }
    public String getOrgName() { return orgName; }
    public void setOrgName(String orgName) { this.orgName = orgName; }
    public int getAreaId() { return areaId; }
    public void setAreaId(int areaId) { this.areaId = areaId; }
    public String getAreaName() { return areaName; }
    public void setAreaName(String areaName) { this.areaName = areaName; }
}
