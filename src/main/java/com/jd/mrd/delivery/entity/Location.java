/*
 * Mutable latitude and longitude pair held as Strings, so turning them into numbers and checking
 * them is left to the caller.
 */
package com.jd.mrd.delivery.entity;

public class Location {
    private String locationLatitude;
    private String locationLongitude;

    public String getLocationLatitude() { return locationLatitude; }
    public void setLocationLatitude(String locationLatitude) { this.locationLatitude = locationLatitude; }
    public String getLocationLongitude() { return locationLongitude; }
    public void setLocationLongitude(String locationLongitude) { this.locationLongitude = locationLongitude; }
}
