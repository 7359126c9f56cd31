package com.jalmetor.facekey.main.location;

/**
 * Answer of the Tianditu reverse geocoder; only the formatted address is read.
 */
public class GetAddressBean {
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String formatted_address;

        public String getFormatted_address() {
            return formatted_address;
        }
    }
}
