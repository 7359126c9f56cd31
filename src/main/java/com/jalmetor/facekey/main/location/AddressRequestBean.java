/*
 * Holds latitude, longitude and version through setters only, so its values can be read back only
 * by serialising it.
 */
package com.jalmetor.facekey.main.location;

/**
 * postStr of the Tianditu reverse geocoder: {"lat":..,"lon":..,"ver":1}.
 */
public class AddressRequestBean {
    private double lat;
    private double lon;
    private int ver;

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }
}
