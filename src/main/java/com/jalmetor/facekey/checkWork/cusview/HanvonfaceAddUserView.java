/*
 * Calls must come in order: onInitSDK loads the key and initialises the face core, and
 * setSurfaceView and onRegisterResultCallback must precede onStartPreview, which needs both.
 * Frames then reach onPreviewFrame, which rotates each accepted frame, detects a face and appends
 * its feature to a buffer kept across frames. The public collecting flag is the only switch, and
 * the view clears it itself after the fifth template. onReleaseSDK stops the preview and frees the
 * camera.
 */
package com.jalmetor.facekey.checkWork.cusview;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

import com.hanvon.faceRec.FaceCoreHelper;
import com.jalmetor.facekey.checkWork.cusinterface.IRegisterCallback;
import com.jalmetor.facekey.checkWork.faceRec.HWFaceClient;
import com.jalmetor.facekey.checkWork.utils.FuncUtil;
import com.jalmetor.facekey.checkWork.utils.HWFaceCommonUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Face enrolment view: shows the camera preview in the given SurfaceView and, while collecting is set,
 * takes a face template from a preview frame every 300 ms until it has five. Then HWFaceClient.featureFile
 * holds the five templates, the last frame is saved as sdkDataFile/succ/orignalfeaturePhoto.jpg and
 * the callback gets 1; it gets 0 with the count on each template, 2 when the face core or camera fails.
 */
public class HanvonfaceAddUserView extends View implements Camera.PreviewCallback {
    private static final int TEMPLATES = 5;
    public boolean collecting;
    /**
     * initResult starts at -1, so onStartPreview refuses when onInitSDK never ran or found no key.
     */
    private int width, height, cameraId, initResult = -1, count;
    private long lastTaken;
    private byte[] templates;
    private Camera camera;
    private SurfaceView surfaceView;
    private IRegisterCallback callback;

    public HanvonfaceAddUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onInitSDK(int width, int height, int cameraId, String userName, Context ctx) {
        this.width = width;
        this.height = height;
        this.cameraId = cameraId;
        // HwInitFace runs only when a stored key was read; otherwise initResult keeps -1.
        if (HWFaceClient.GetKeyCode(0) == 0) {
            initResult = FaceCoreHelper.HwInitFace(HWFaceClient.pHandle, HWFaceClient.bpKeyCode, ctx);
        }
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void onRegisterResultCallback(IRegisterCallback callback) {
        this.callback = callback;
    }

    public void onStartPreview(Context ctx) {
        if (initResult != 0) {
            callback.registerCallback(2, 0, "人脸核心初始化失败(" + initResult + ")");
            return;
        }
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(width, height);
            camera.setParameters(parameters);
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            releaseCamera();
            callback.registerCallback(2, 0, "打开摄像头失败");
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera c) {
        // lastTaken moves only when a template is stored, so after a faceless frame the next frame
        // is tried at once.
        if (!collecting || SystemClock.uptimeMillis() - lastTaken < 300) {
            return;
        }
        // Portrait: the frame is turned by 90 degrees, so width and height swap.
        byte[] image = new byte[data.length];
        FuncUtil.rotateYuvData(image, data, width, height, 1);
        // For example a 640x480 preview gives a rotated image with w=480 and h=640.
        int w = height, h = width;
        int[] faceNum = {1};
        int[] faceRect = new int[228];
        int[] size = new int[1];
        if (FaceCoreHelper.HwDetectMultiFaceAndEyeEx(HWFaceClient.pHandle, image, w, h, faceRect, faceNum) != 0
                || FaceCoreHelper.HwGetFeatureSize(HWFaceClient.pHandle, size) != 0) {
            return;
        }
        if (templates == null) {
            // Sized once, on the first frame with a face, to five feature lengths.
            templates = new byte[size[0] * TEMPLATES];
        }
        byte[] feature = new byte[size[0]];
        if (FaceCoreHelper.HwGetFaceFeatureEx(HWFaceClient.pHandle, image, w, h, faceRect, feature) != 0) {
            return;
        }
        // Template number count (0-based) fills bytes count*size up to (count+1)*size.
        System.arraycopy(feature, 0, templates, count * size[0], size[0]);
        lastTaken = SystemClock.uptimeMillis();
        callback.registerCallback(0, ++count, "");
        if (count < TEMPLATES) {
            return;
        }
        // State is reset before saving so the next enrolment starts empty; featureFile keeps the
        // filled buffer because templates is cleared, not reused.
        collecting = false;
        HWFaceClient.featureFile = templates;
        templates = null;
        count = 0;
        File dir = new File(HWFaceCommonUtil.sdkDataFile + "/succ");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "orignalfeaturePhoto.jpg"))) {
            // The saved photo is the rotated frame of the fifth template, at JPEG quality 80.
            new YuvImage(image, ImageFormat.NV21, w, h, null).compressToJpeg(new Rect(0, 0, w, h), 80, out);
        } catch (Exception e) {
            callback.registerCallback(2, 0, "保存照片失败");
            return;
        }
        callback.registerCallback(1, TEMPLATES, "");
    }

    public void releaseCamera() {
        if (camera != null) {
            // The callback is cleared first so no frame arrives while the camera stops and is
            // released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Releases the camera. */
    public void onReleaseSDK() {
        releaseCamera();
    }
}
