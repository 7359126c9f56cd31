package com.jalmetor.facekey.checkWork.bean;

/**
 * Answer of getEmployeeFeaturePicToMobi.do: Base64 JPEGs of the standard and the mask photo.
 */
public class GetServiceFeatureBean {
    private int code;
    private Result result;

    public int getCode() {
        return code;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String picStr;
        private String picMaskStr;

        public String getPicStr() {
            return picStr;
        }

        public String getPicMaskStr() {
            return picMaskStr;
        }
    }
}
