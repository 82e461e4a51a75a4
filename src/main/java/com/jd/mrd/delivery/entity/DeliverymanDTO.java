/*
 * Read-only view of one candidate deliveryman: name, userErp, photo, distance and toReceiveAmount.
 * It has no setters, so unfilled fields read as null or 0.
 */
package com.jd.mrd.delivery.entity;

/**
 * A deliveryman near the shop, offered for an admin dispatch; distance is in kilometres.
 */
public class DeliverymanDTO {
    private String userName;
    private String userErp;
    private String photo;
    private double distance;
    private int toReceiveAmount;

    public String getUserName() { return userName; }
    public String getUserErp() { return userErp; }
    public String getPhoto() { return photo; }
    public double getDistance() { return distance; }
    public int getToReceiveAmount() { return toReceiveAmount; }
}
