/*
 * Holds one record's GPS text, latitude, longitude and photo, which NetHelperUtils.postAdd copies
 * into its request body.
 */
package com.jalmetor.facekey.checkWork.bean;

/**
 * One attendance record for addCardNew.do.
 */
public class UploadKaoQinBean {
    private String gps;
    private String lat;
    private String lng;
    private String photo;

    public String getGps() {
        return gps;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getPhoto() {
        return photo;
    }
}
