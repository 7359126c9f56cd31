package com.jalmetor.facekey.main.bean;

/**
 * Answer of checkLocation.do. code 0 ok, -6 token obsolete, -1 server error, 1 out of range,
 * 2 no authority.
 */
public class CheckLocationBean {
    private boolean success;
    private int code;

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }
}
