/*
 * A setter-only record whose field names become the JSON keys when TCPClientHandler serialises it
 * with Gson. Every value is a String, latitude and longitude included. Any field left unset stays
 * null, and Gson by default leaves null fields out of the line.
 */
package com.jalmetor.facekey.main.minaSocketTcp;

/**
 * One attendance record as it goes to the server's TCP record port.
 */
public class PostMobileRecordBean {
    private String capturejpg;
    private String id;
    private String time;
    private String gps;
    private String lat;
    private String lng;
    private String recogSource;

    public void setCapturejpg(String capturejpg) {
        this.capturejpg = capturejpg;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setRecogSource(String recogSource) {
        this.recogSource = recogSource;
    }
}
