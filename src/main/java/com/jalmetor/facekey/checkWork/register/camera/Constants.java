package com.jalmetor.facekey.checkWork.register.camera;

import com.jalmetor.facekey.main.WorkApplication;

public class Constants {
    /** Serialised CameraConfig in the app's own storage. */
    public static final String CAMERA_CONFIG_FILE = WorkApplication.getInstance().getFilesDir() + "/camera_config.dat";
}
