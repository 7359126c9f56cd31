/*
 * Serializable holder of a camera id, preview size and two orientation values;
 * Constants.CAMERA_CONFIG_FILE names the file where such an object is kept, written and read
 * through FileUtil.
 */
package com.jalmetor.facekey.checkWork.register.camera;

import java.io.Serializable;

public class CameraConfig implements Serializable {
    public int cameraId;
    public int previewWidth;
    public int previewHeight;
    public int displayOrientation;
    public int rotation;

    public CameraConfig(int cameraId, int previewWidth, int previewHeight, int displayOrientation, int rotation) {
        this.cameraId = cameraId;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.displayOrientation = displayOrientation;
        this.rotation = rotation;
    }
}
