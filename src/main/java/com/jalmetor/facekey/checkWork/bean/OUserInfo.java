package com.jalmetor.facekey.checkWork.bean;

/**
 * Face-core input: image size, wanted template count, image buffer and face positions.
 */
public class OUserInfo {
    public int nWidth;
    public int nHeight;
    public int nImgNum;
    public byte[] pbImageArray;
    public int[] pFacePos;
}
