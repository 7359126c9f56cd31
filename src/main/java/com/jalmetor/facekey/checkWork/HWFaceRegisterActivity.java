/*
 * Runs face-template enrollment: initView picks a camera and preview size, sizes the preview frame
 * and starts the SDK view, which reports capture progress and completion through registerCallback.
 * On completion the Base64 template and photo are posted to the attendance server, and that reply
 * drives a chain of cloud login followed by photo upload. Each request stores its step name in
 * mFlag; netSucc and netFail turn that name into a message for mHandler or netFailHandler, which
 * parse mNetResult on the main thread. Success returns RESULT_OK with the photo path, and
 * enrollment failures return RESULT_CANCELED.
 */
package com.jalmetor.facekey.checkWork;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalmetor.facekey.R;
import com.jalmetor.facekey.checkWork.cusinterface.IRegisterCallback;
import com.jalmetor.facekey.checkWork.cusview.HanvonfaceAddUserView;
import com.jalmetor.facekey.checkWork.encoder.Base64;
import com.jalmetor.facekey.checkWork.faceRec.HWFaceClient;
import com.jalmetor.facekey.checkWork.utils.HWFaceCommonUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class HWFaceRegisterActivity extends Base01Activity implements IRegisterCallback, View.OnClickListener{
    private final String TAG = HWFaceRegisterActivity.class.getSimpleName();
    /**
     * Failure message codes for netFailHandler, one per request step; successful replies go to
     * mHandler as 1, 2 and 3 instead.
     */
    private final static int SET_FEATURE = 0;
    private final static int LOGIN_CLOUD_SERVER = 1;
    private final static int UPLOAD_PHOTO_TO_CLOUD_RECOG = 2;

    private HanvonfaceAddUserView mShowSurfaceView;//SDK初始化控件

    private ProgressBar mProgress;//模板学习进度条
    private LinearLayout mProCheckLL;
    private FrameLayout frm_view;//显示视频框的大小位置

    private TextView tvusername;

    private int mOpenedCamera = 0;
    /**
     * Static, so the preview size chosen by the last initView is shared by every instance;
     * initView rewrites it before passing it to the SDK view.
     */
    private static int PIXEL_WIDTH = 640;
    private static int PIXEL_HEIGHT = 480;
    private boolean bShowAdd = false;
    /**
     * Cleared when the first completed template is posted, so later completions don't post again;
     * it is reset only when the server accepts the template (code 0).
     */
    private boolean mNetRequestFirst = true;//防止重复发起网络请求
    private String succPhotoPath;//模板成功时拍摄的照片路径

    /**
     * Kept in a field because the photo is read in registerCallback but only sent after the cloud
     * login reply arrives in mHandler case 2.
     */
    private String photoForCloudBase64Strs;//上传到云服务器的照片


    @Override
    public void setContentView() {
        setContentView(R.layout.activity_face_register);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        HWFaceCommonUtil.setScreenBright(this);
        Camera.CameraInfo info = new Camera.CameraInfo();
        int nCameras = Camera.getNumberOfCameras();
        // recoTypeSetting is fixed, so only the FaceKey branch runs: a 640x480 preview on camera 1
        // when more than one camera exists, otherwise camera 0.
        String recoTypeSetting = "FaceKey";
        String name = null;
        String id = null;
        name = HWFaceCommonUtil.shareGet("HWFACE_LOGIN_ACCOUNT");
        id = HWFaceCommonUtil.shareGet("HWFACE_LOGIN_ID");
                /* 设置摄像头 */
        switch (recoTypeSetting) {
            case "RECOGR":
                PIXEL_WIDTH = 1280;
                PIXEL_HEIGHT = 720;
                if (nCameras == 1) {
                    mOpenedCamera = 0;
                    Camera.getCameraInfo(mOpenedCamera, info);
                } else {
                    mOpenedCamera = 1;
                    Camera.getCameraInfo(mOpenedCamera, info);
                }
                break;
            case "FaceKey":
                PIXEL_WIDTH = 640;
                PIXEL_HEIGHT = 480;
                if (nCameras == 1) {
                    mOpenedCamera = 0;
                    Camera.getCameraInfo(mOpenedCamera, info);
                } else {
                    mOpenedCamera = 1;
                    Camera.getCameraInfo(mOpenedCamera, info);
                }
                break;
            case "REGISTER":
                PIXEL_WIDTH = 1280;
                PIXEL_HEIGHT = 720;
                mOpenedCamera = 0;
                Camera.getCameraInfo(mOpenedCamera, info);
                break;
            case "RECOGF":
                PIXEL_WIDTH = 640;
                PIXEL_HEIGHT = 480;
                mOpenedCamera = 0;
                Camera.getCameraInfo(mOpenedCamera, info);
                break;
        }

        tvusername = findViewById(R.id.textview2);
        mProgress = findViewById(R.id.progressBar1);
        // Capture progress arrives through registerCallback case 0 and is shown against a maximum
        // of 5.
        mProgress.setMax(5);
        mProgress.setProgress(0);

        frm_view = findViewById(R.id.frameLayout1);
        // Width is four fifths of the screen and height six fifths of that width, in integer math
        // evaluated left to right: a 1080-pixel screen gives 864 by 1036 (5184 / 5 truncated).
        LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(screenWidth * 4 / 5, screenWidth * 4 / 5 * 6 / 5);
        layParams.leftMargin = 20;
        layParams.rightMargin = 20;
        layParams.gravity = Gravity.CENTER_HORIZONTAL;
        frm_view.setLayoutParams(layParams);

        mShowSurfaceView = findViewById(R.id.hanvonfaceAddUserView1);
        // The SDK view is initialised with the chosen size, camera and account name, then given
        // its surface and this activity as result callback; the preview itself starts in onResume.
        mShowSurfaceView.onInitSDK(PIXEL_WIDTH, PIXEL_HEIGHT, mOpenedCamera, name, this);

        mShowSurfaceView.setSurfaceView(findViewById(R.id.mSurfaceView01));

        mShowSurfaceView.onRegisterResultCallback(this);//注册回调函数

        // collecting is switched on here and again after the template is accepted in mHandler case
        // 1.
        mShowSurfaceView.collecting = true;

        tvusername.setText("工号：" + id + "正在录入……");
        // 转圈
        mProCheckLL = findViewById(R.id.ll_pro_check);
    }

    @Override
    protected void netSucc() {
        // mFlag names the request whose reply just arrived; turning it into a message code moves
        // reply handling onto the handler's thread.
        if ("setFeature".equals(mFlag)) {
            mHandler.sendEmptyMessage(1);
        } else if ("loginCloudServer".equals(mFlag)) {
            mHandler.sendEmptyMessage(2);
        } else if ("uploadPhotoToCloudRecog".equals(mFlag)) {

            mHandler.sendEmptyMessage(3);
        }
    }

    @Override
    protected void netFail() {
        // Same dispatch as netSucc, but failures of the two cloud steps only show a message, while
        // a failed template upload ends the activity through registerCallback case 2.
        if ("setFeature".equals(mFlag)) {
            netFailHandler.sendEmptyMessage(SET_FEATURE);
        } else if ("loginCloudServer".equals(mFlag)) {
            netFailHandler.sendEmptyMessage(LOGIN_CLOUD_SERVER);
        } else if ("uploadPhotoToCloudRecog".equals(mFlag)) {

            netFailHandler.sendEmptyMessage(UPLOAD_PHOTO_TO_CLOUD_RECOG);
        }
    }


    Handler netFailHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SET_FEATURE:
                    registerCallback(2, 0, "上传模板到考勤服务器失败");
                    break;

                case LOGIN_CLOUD_SERVER:
                    HWFaceCommonUtil.displayStr("登录云识别服务器失败");
                    break;
                case UPLOAD_PHOTO_TO_CLOUD_RECOG:
                    HWFaceCommonUtil.displayStr("上传照片到云识别服务器失败");
                default:
                    break;
            }
        }
    };

    @Override
    public void initListeners() {
        findViewById(R.id.iv_back_icon).setOnClickListener(this);
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Every reply hides the spinner and restores screen brightness before its own case
            // runs, including replies with a code no case handles.
            mProCheckLL.setVisibility(View.GONE);
            HWFaceCommonUtil.setScreenOriginalBright(HWFaceRegisterActivity.this);
            switch (msg.what) {
                case -1:
                    finish();
                    HWFaceCommonUtil.displayStr("网络异常");
                    break;
                case 1:

                    try {
                        JSONObject responObj = new JSONObject(mNetResult);
                        int resultCode = responObj.getInt("code");
                        // Template accepted: the cloud login thread is started before finish, so
                        // its reply still arrives through netSucc with flag loginCloudServer; the
                        // caller gets result 0 and succPhotoPath.
                        if (resultCode == 0) {//模板成功
                            String cloudLoginUrl = HWFaceCommonUtil.getCloudLoginUrl();
                            loginCloudServer(cloudLoginUrl);
                            mShowSurfaceView.collecting = true;
                            mNetRequestFirst = true;
                            Intent intent = getIntent();
                            intent.putExtra("result", 0);
                            intent.putExtra("succPhotoPath", succPhotoPath);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if (resultCode == -6 || resultCode == -2 || resultCode == 3) {
                            File file = new File(HWFaceClient.innerDataFile + "/hwFeature.dat");
                            if (file.exists()) {
                                file.delete();
                            }
                            registerCallback(2, 0, responObj.getString("message"));
                        } else if (resultCode < 0) {
                            File file = new File(HWFaceClient.innerDataFile + "/hwFeature.dat");
                            if (file.exists()) {
                                file.delete();
                            }
                            registerCallback(2, 0, responObj.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        registerCallback(2, 0, "上传模板到考勤服务器失败");
                    }

                    break;
                case 2:
                    try {
                        JSONObject jsonObject = new JSONObject(mNetResult);
                        int loginStatus = jsonObject.getInt("code");
                        // Only a successful login starts the photo upload, using the photo text
                        // saved when the template completed.
                        if (loginStatus == 0) {
                            String cloudRecogUrl = HWFaceCommonUtil.getCloudUploadPhotoUrl();
                            uploadPhotoToCloudRecog(cloudRecogUrl, photoForCloudBase64Strs);
                        } else {
                            HWFaceCommonUtil.displayStr("登录云识别服务器失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        JSONObject jsonObject = new JSONObject(mNetResult);
                        int uploadStatus = jsonObject.getInt("code");
                        // Upload success needs no further action; any other code only shows a
                        // message, and an unparsable reply is just logged.
                        if (uploadStatus == 0) {
                        } else {
                            HWFaceCommonUtil.displayStr("上传照片到云识别服务器失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void registerCallback(int nresult, int progress, String strmessage) {
		/* nresult：0 采集进度，1 模板学习完成并上传，2 录入失败（strmessage 为原因），-1 网络访问异常。 */
        switch (nresult) {
            case 0:
                mProgress.setProgress(progress);
                break;
            case 1:

                // The template bytes are Base64-encoded once; line separators are stripped for the
                // form body, while saveFeatureFile receives the encoded text unchanged.
                String feature = Base64.encode(HWFaceClient.featureFile);
                String featureBase64Strs = feature.replaceAll(System.getProperty("line.separator"), "");
                HWFaceCommonUtil.saveFeatureFile(feature, false);//模板操作


                String photoBasicPath = HWFaceCommonUtil.sdkDataFile + "/succ/";
                String originalFeaturePhoto = "orignalfeaturePhoto.jpg";
                // succPhotoPath is returned to the caller on success; getFeaturePhotos is given
                // the same succ directory and file name.
                succPhotoPath = photoBasicPath + originalFeaturePhoto;


                photoForCloudBase64Strs = HWFaceCommonUtil.getFeaturePhotos(photoBasicPath, originalFeaturePhoto);

                // Form fields are feature, photo and the stored login token, joined with & as
                // written.
                String formBody = "feature=" + featureBase64Strs + "&photo=" + photoForCloudBase64Strs + "&token=" + HWFaceCommonUtil.shareGet("HWFACE_LOGIN_TOKEN");

                // Only the first completion posts; the spinner stays visible until mHandler hides
                // it on a reply.
                if (mNetRequestFirst) {
                    mNetRequestFirst = false;
                    mProCheckLL.setVisibility(View.VISIBLE);
                    mFlag = "setFeature";
                    String setFeatureCloudUrl = HWFaceCommonUtil.getSetFeature();
                    jsonPostSingleStruts(setFeatureCloudUrl, formBody);
                }
                // The camera is released on every completion, whether or not a request was posted.
                mShowSurfaceView.releaseCamera();
                break;
            case 2:
                HWFaceCommonUtil.displayStr("模板录入失败，请重新采集模板！\n原因：" + strmessage);
                Intent intent = new Intent();
                // Failure returns RESULT_CANCELED with a new empty intent, whereas success reuses
                // the launching intent with result extras.
                setResult(RESULT_CANCELED, intent);
                finish();
                break;
            case -1:
                HWFaceCommonUtil.displayStr("网络访问异常");
                mProCheckLL.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on a new thread; the body is {"user": {loginId, password, cardId, name}} taken from
     * shared storage, sent with no cookie.
     */
    private void loginCloudServer(final String cloudLoginUrl) {
        Thread httpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject post = new JSONObject();
                JSONObject sendJsonObj = new JSONObject();
                try {
                    post.put("loginId", HWFaceCommonUtil.shareGet("HWFACE_LOGIN_ID"));
                    post.put("password", HWFaceCommonUtil.shareGet("HWFACE_LOGIN_PASSWORD"));
                    post.put("cardId", HWFaceCommonUtil.shareGet("CLOUD_RECOG_ID"));
                    post.put("name", HWFaceCommonUtil.shareGet("HWFACE_LOGIN_NAME"));
                    sendJsonObj.put("user", post);
                } catch (JSONException e1) {
                    // On a JSON error the partly built body is still sent.
                    e1.printStackTrace();
                }

                // mFlag is set on this worker thread just before posting, so netSucc and netFail
                // route the reply to the login step.
                mFlag = "loginCloudServer";
                jsonPostIncludeCookie(cloudLoginUrl, sendJsonObj.toString(), null);
            }
        });
        httpThread.start();
    }

    /**
     * Sends {"faceImg": {img, photoType 1}} with the inherited cloudLoginCookie, so it follows the
     * login call made in mHandler case 2.
     */
    private void uploadPhotoToCloudRecog(final String cloudRecogUrl, final String photoStrs) {
        Thread httpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject imageObj = new JSONObject();
                JSONObject sendJsonObj = new JSONObject();
                try {
                    imageObj.put("img", photoStrs);
                    imageObj.put("photoType", 1);
                    sendJsonObj.put("faceImg", imageObj);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                mFlag = "uploadPhotoToCloudRecog";
                jsonPostIncludeCookie(cloudRecogUrl, sendJsonObj.toString(), cloudLoginCookie);
            }
        });
        httpThread.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop releases the SDK and onResume starts the preview, so the preview is restarted
        // each time the screen returns to the foreground.
        if (mShowSurfaceView != null) {
            mShowSurfaceView.onReleaseSDK();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mShowSurfaceView.onStartPreview(this);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        } else if (v.getId() == R.id.iv_back_icon) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending reply messages so none run against a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns the path of 0.jpg inside an existing directory without checking that file exists, or
     * null when the path is missing or not a directory; the listFiles result is not used.
     */
    private String getSuccessPhoto(String path) {
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            file.listFiles();
            return path + "/0.jpg";
        } else {
            return null;
        }

    }

}
