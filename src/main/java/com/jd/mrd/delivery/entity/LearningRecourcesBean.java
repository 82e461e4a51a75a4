/*
 * Learning resource row whose title, post time, introduction and link can be read and written. The
 * id, area and yn fields have setters only, so they cannot be read back through this class.
 */
package com.jd.mrd.delivery.entity;

public class LearningRecourcesBean {
    private int id;
    private String title;
    /**
     * Held as a long and returned unchanged; no unit or time zone conversion happens here.
     */
    private long postedTime;
    private String introduction;
    private String url;
    private int area;
    private int yn;

    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public long getPostedTime() { return postedTime; }
    public void setPostedTime(long postedTime) { this.postedTime = postedTime; }
    public String getIntroduction() { return introduction; }
    public void setIntroduction(String introduction) { this.introduction = introduction; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public void setArea(int area) { this.area = area; }
    public void setYn(int yn) { this.yn = yn; }
}
