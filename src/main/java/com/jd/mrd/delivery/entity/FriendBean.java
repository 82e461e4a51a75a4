/*
 * Mutable chat-party record. The type code decides whether id names a friend, a group or the user,
 * and appertain ties the row to the owning account.
 */
package com.jd.mrd.delivery.entity;

/**
 * A chat party: type 0 friend, 1 group, 2 the user; appertain is the owning user's name.
 */
public class FriendBean {
    private String id;
    private String nickname;
    private String imageUrl;
    /**
     * A plain int with no check, so values outside 0 to 2 are stored exactly as given.
     */
    private int type;
    private String appertain;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getAppertain() { return appertain; }
    public void setAppertain(String appertain) { this.appertain = appertain; }
}
