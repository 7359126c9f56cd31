/*
 * Runs a face-attendance check: the intent's code decides whether to show a deny screen or start
 * the face engine, local templates and camera preview. Preview frames arrive on the camera
 * callback, where face detection, feature extraction and comparison against a plain and a masked
 * template run once mStart is true. Outcomes are posted as message codes to the handler, which
 * updates tips, shows failure dialogs, or uploads the captured photo and location over TCP or
 * HTTP. mStart is the shared gate: only MSG_INIT_DATA_FINISH_5 sets it, and each finished
 * detection clears it. A successful upload closes the camera and shows the result fragment, with
 * the map fragment able to wait for a fetched map image.
 */
package com.jalmetor.facekey.main;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.hanvon.faceRec.FaceCoreHelper;
import com.jalmetor.facekey.R;
import com.jalmetor.facekey.checkWork.bean.OUserInfo;
import com.jalmetor.facekey.checkWork.faceRec.HWFaceClient;
import com.jalmetor.facekey.checkWork.utils.CheckFeatureUtils;
import com.jalmetor.facekey.checkWork.utils.DialogHelperUtils;
import com.jalmetor.facekey.checkWork.utils.FuncUtil;
import com.jalmetor.facekey.checkWork.utils.HWFaceCommonUtil;
import com.jalmetor.facekey.main.constant.Const;
import com.jalmetor.facekey.main.dialog.WaitDialog;
import com.jalmetor.facekey.main.exception.MyUncaughtExceptionHandler;
import com.jalmetor.facekey.main.fragment.DetectDenyFragment;
import com.jalmetor.facekey.main.fragment.DetectResultFragment;
import com.jalmetor.facekey.main.fragment.MapFragment;
import com.jalmetor.facekey.main.minaSocketTcp.PostMobileRecordBean;
import com.jalmetor.facekey.main.minaSocketTcp.TCPClientHandler;
import com.jalmetor.facekey.main.thread.TimeThread;
import com.jalmetor.facekey.main.utils.HttpUtil;
import com.jalmetor.facekey.main.utils.LogUtil;
import com.jalmetor.facekey.main.utils.TextUtil;
import com.jalmetor.facekey.main.widget.CircleSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸采集页面
 */
public class FaceDetectActivity extends Activity {
  // Handler 消息
  private static final int MSG_COUNTDOWN_4 = 4;
  private static final int MSG_INIT_DATA_FINISH_5 = 5;
  private static final int MSG_FEATURE_READY = 6;
  private static final int HWFACE_SUCCESS_7 = 7;
  private static final int HWFACE_FAILED_101 = 101;
  private static final int MSG_FACE_LOCATE_FAILED = 102;
  private static final int MSG_FACE_RECOGNIZE_FAILED = 103;
  private static final int MSG_GET_MODEL_FAILED = 104;
  private static final int MSG_READ_LOCAL_FEATURE_FAILED = 105;
  private static final int MSG_SWING_HWFACE_FAILED = 106;
  /**
   * Handled by rerunning initFaceCore on the main thread, so the engine can be initialised again
   * once a key code is available.
   */
  private static final int MSG_INIT_FACE_KET = 400;
  private static final int MSG_FEATURE_NOT_EXIST = 10001;

  CircleSurfaceView cameraView;
  CircleSurfaceView faceFrame;
  TextView readyTips;
  ImageView cameraRing;
  final String TAG ="FaceDetectActivity";
  /**
   * Number of templates the engine is asked for; it also multiplies the image buffer size in
   * openCamera.
   */
  final int TEMPLATE_SIZE = 5;
  /**
   * Preview and picture size; when the sensor reports a rotation, width and height swap roles for
   * detection.
   */
  int PIXEL_WIDTH = 640;// 设置宽度
  int PIXEL_HEIGHT = 480;
  SurfaceHolder mSurfaceHolder ,mSurfaceHolderRect;
  Paint mPaint = new Paint();
  int cameraId;
  Camera mCamera;//打开硬件摄像头,这里导包的时候一定要注意,是android.hardware.Camera
  int mRotation;
  public String mPhoto;
  OUserInfo mShowUserInfo;
  Canvas canvas;
  FragmentManager mFragmentManager;
  DetectDenyFragment detectDenyFragment;
  DetectResultFragment detectResultFragment;
  /**
   * Plain face template decoded from the local file; if it is null, a located face ends in
   * MSG_READ_LOCAL_FEATURE_FAILED.
   */
  byte[] feature;
  MapFragment mapFragment;
  /**
   * Static, so it outlives one activity instance; onDestroy recycles it and sets it back to null.
   */
  public static Bitmap mapPic;
  public String time = "";
  /**
   * Only ever set to true, by checkMask after a successful match.
   */
  public boolean hasMask;
  /**
   * Optional second template; when null, the mask score stays 0 and only the plain score counts.
   */
  byte[] maskFeature;
  public String lon;
  public String lat;
  public static String addressName;
  /**
   * 是否已经开始考勤
   */
  boolean  mStart = false;
  /**
   * Counts consecutive frames with no located face; reset on any success.
   */
  int locateFailNum = 0;

  public String token;

  /**
   * 第一次进入不做处理，在进入页面一秒后再做人脸识别
   */
  long beginDetectTime = 0;

  public void onViewClicked() {
    finish();
  }
  /**
   * The fragment lookups must come after setContentView, since fragments are added to
   * R.id.content.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_face_detect);
    ButterKnife.bind(this);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    mFragmentManager = getFragmentManager();
    // After a recreation the fragment manager has restored the earlier fragments; the fields take
    // them up again so that hiding reaches them.
    detectResultFragment = (DetectResultFragment) mFragmentManager.findFragmentByTag("detectResult");
    mapFragment = (MapFragment) mFragmentManager.findFragmentByTag("map");
    judge();
  }

  @Override
  protected void onDestroy() {
    // Drops pending messages so none reach views after destruction.
    handler.removeCallbacksAndMessages(null);
    if(mCamera != null){
      mCamera.stopPreview();
      mCamera.release();
      mCamera = null;
    }
    HWFaceClient.ReleaseFaceClient();
    if(mapPic != null){
      mapPic.recycle();
      mapPic =null;
    }
    super.onDestroy();
  }

  /**
   *判断是否在考勤位置
   */
  private void judge() {
    // A missing code gives -1, which falls to default and leaves the screen idle.
    int code = getIntent().getIntExtra("code", -1);
    lon = getIntent().getStringExtra("lng");
    lat = getIntent().getStringExtra("lat");
    addressName = getIntent().getStringExtra("address");
    LogUtil.e("henry","取出来的经度"+lon+"纬度"+lat+"gps位置"+addressName);

    switch (code) {
      // 在考勤位置 0
      case 0:
        // Engine init comes first because the preview callback calls the engine through
        // HWFaceClient.pHandle.
        initKeyCodeFaceCore();
        initData();
        initCameraView();
        break;
      case 1:
        // 不在考勤位置
        showDetectDenyFragment();
        break;
      default:
        break;
    }
  }

  private WaitDialog waitDialog;
  private boolean showMapWhenLoaded = false;

  /**
   * 获取地图图片
   */
  public void getMapPic() {
    // Longitude comes first in the center and marker parameters; the image is a third of the
    // screen in each dimension.
    String center = lon + "," + lat;
    String url = "http://api.tianditu.gov.cn/staticimage?center=" + center
            + "&width=" + Const.SCREEN_WIDTH / 3 + "&height=" + Const.SCREEN_HEIGHT / 3
            + "&zoom=17&layers=" + "vec_c,cva_c" + "&markers=" + center + "&tk="
            + Const.tianKey;
    // 获取图片
    LogUtil.e("henry","获取静态地图url"+url);
    Request request = new Request.Builder().url(url).get().build();
    HttpUtil.getClient().newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        LogUtil.e("henry:", "静态图片" + e.getMessage());
        hideWaitDialog();
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        byte[] bs = response.body().bytes();
        mapPic = BitmapFactory.decodeByteArray(bs, 0, bs.length);
        LogUtil.e("henry:", "静态pic" + mapPic);
        hideWaitDialog();
        // 等待地图图片后再显示地图碎片
        if (showMapWhenLoaded) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              showMapFragment();
              showMapWhenLoaded = false;
            }
          });
        }
      }
    });
  }

  /**
   * 初始化数据
   */
  private void initData() {
    HWFaceCommonUtil.initScreenBright(this);
    // Zero makes the next preview frame restart the one-second warm-up.
    beginDetectTime = 0;
    // 开始一个计时器
    new TimeThread(handler, 4).start();
    // 外环旋转动画
    setRingAnim();
    String feaStr = TextUtil.readStringFromFilePath(Const.STANDARD_PHOTO_PATH);
    String maskFeaStr = TextUtil.readStringFromFilePath(Const.MASK_PHOTO_PATH);
    feature = CheckFeatureUtils.readFeatureFromBase64(feaStr);
    maskFeature = CheckFeatureUtils.readFeatureFromBase64(maskFeaStr);
  }

  public void initKeyCodeFaceCore() {
    // 初始化人脸核心，失败时去获取激活码
    int initRet = initFaceCore();
    // Zero means the engine is ready; -31 and any other failure both fetch a key code on a
    // background thread, differing only in the final flag passed.
    if(initRet != 0){
      if(initRet == -31){
        new Thread(new Runnable() {
          @Override
          public void run() {
            HWFaceClient.InitFaceClient("203.0.113.10",8888,WorkApplication.getInstance(),handler,true);
          }
        }).start();
      }else{
        new Thread(new Runnable() {
          @Override
          public void run() {
            HWFaceClient.InitFaceClient("203.0.113.10",8888,WorkApplication.getInstance(),handler,false);
          }
        }).start();
      }
    }
  }

  /**
   * Tries key types 0, 1 and 2 in order and stops at the first that both yields a key code and
   * initialises the engine; returns -1 if no key code was obtained, otherwise the last init
   * result.
   */
  private int initFaceCore() {
    int initRet = -1;
    for(int iKeyType = 0;iKeyType <= 2;iKeyType ++){
      if(HWFaceClient.GetKeyCode(iKeyType) == 0) {
        if (HWFaceClient.bpKeyCode != null) {
          initRet = FaceCoreHelper.HwInitFace(HWFaceClient.pHandle, HWFaceClient.bpKeyCode, WorkApplication.getInstance());
          if (initRet == 0) {
            break;
          }
        }
      }
    }
    return initRet;
  }

  private void initCameraView() {
    mSurfaceHolder = cameraView.getHolder();
    mSurfaceHolderRect = faceFrame.getHolder();
    // The overlay sits above the preview and is transparent, so only the drawn corner marks cover
    // the camera image.
    faceFrame.setZOrderOnTop(true);
    mSurfaceHolderRect.setFormat(PixelFormat.TRANSLUCENT);
    mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
      // Surface创建的时候，就打开相机
      @Override
      public void surfaceCreated(final SurfaceHolder holder) {
        Log.e(TAG, "打开相机");
        // Opening waits for surfaceCreated because setPreviewDisplay needs a live surface.
        openCamera(holder);
      }

      // Surface销毁的时候，也应该随之关闭相机
      @Override
      public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
      }

      // 当surfaceView状态、大小、格式发生改变时回调
      @Override
      public void surfaceChanged(SurfaceHolder holder, int format, int width,
          int height) {
      }
    });

    mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // 设置Surface不需要自己的缓冲区
  }


  /**
   * 打开相机
   *
   */
  private void openCamera(final SurfaceHolder holder) {
    // 前置
    if (Camera.getNumberOfCameras() == 1) {
      // A device with one camera uses the back camera; with two or more, the front one.
      cameraId = CameraInfo.CAMERA_FACING_BACK;
    } else {
      cameraId = CameraInfo.CAMERA_FACING_FRONT;
    }
    try {
      mCamera = Camera.open(cameraId);
      mCamera.setPreviewDisplay(holder); // 这个是与上面的SurfaceView关联，摄像头把获取到的图像在这个SurfaceView上显示
      Camera.Parameters parameters = mCamera.getParameters();
      parameters.setPictureFormat(ImageFormat.JPEG); //格式
      if (PIXEL_WIDTH > 0 && PIXEL_HEIGHT > 0) {
        parameters.setPictureSize(PIXEL_WIDTH, PIXEL_HEIGHT);
        parameters.setPreviewSize(PIXEL_WIDTH, PIXEL_HEIGHT);
      }
      // Each loop below sets a mode only when the device lists it, so unsupported devices keep
      // their default.
      parameters.setJpegQuality(97);
      List<String> strings = parameters.getSupportedAntibanding();
      if (strings != null){
        for (int i = 0; i < strings.size(); i++)
        {
          if (strings.get(i).equals("50hz"))
          {
            parameters.setAntibanding("50hz");
          }
        }
      }
      strings = parameters.getSupportedWhiteBalance();
      if (strings != null && strings.size() > 0){
        for (int i = 0; i < strings.size(); i++)
        {
          if (strings.get(i).equals("auto"))
          {
            parameters.setWhiteBalance("auto");
          }
        }
      }

      // From FROYO on, the orientation call goes through reflection; older releases get the
      // orientation and rotation parameters instead.
      if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO)
        setDisplayOrientation(mCamera, 90);
      else
      {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
          parameters.set("orientation", "portrait");
          parameters.set("rotation", 90);
        }
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
          parameters.set("orientation", "landscape");
          parameters.set("rotation", 90);
        }
      }
      mShowUserInfo = new OUserInfo();
      // Reads mRotation as left by an earlier setCameraPreviewOrientation; non-zero swaps the
      // declared width and height.
      if (mRotation != 0)
      {
        mShowUserInfo.nHeight = PIXEL_WIDTH; //输入图象宽高。
        mShowUserInfo.nWidth = PIXEL_HEIGHT;
      }
      else
      {
        mShowUserInfo.nHeight = PIXEL_HEIGHT; //输入图象宽高。
        mShowUserInfo.nWidth = PIXEL_WIDTH;
      }
      mShowUserInfo.nImgNum = TEMPLATE_SIZE; //预期取得的模板数
      // Room for TEMPLATE_SIZE images at two bytes per pixel: 480 × 640 × 5 × 2 = 3,072,000 bytes.
      mShowUserInfo.pbImageArray = new byte[mShowUserInfo.nWidth*mShowUserInfo.nHeight*TEMPLATE_SIZE*2]; //输入图象缓冲区
      // 48 × 4 = 192 ints of face-position storage.
      mShowUserInfo.pFacePos = new int[48*4];
      // Parameters are applied before the preview callback and orientation are set, and preview
      // starts last.
      mCamera.setParameters(parameters);
      mCamera.setPreviewCallback(previewCallback); //创建预览回调
      setCameraPreviewOrientation(cameraId, mCamera);
      Log.e(TAG, "开始预览");
      mCamera.startPreview();
    } catch (IOException e) {
      e.printStackTrace();
      Log.e(TAG, "打开相机失败，关闭相机");
      // Releases the camera so a later surfaceCreated can open it again.
      closeCamera();
    }
  }

  /**
   * The call is looked up at runtime; any failure is printed and the preview keeps its default
   * orientation.
   */
  private void setDisplayOrientation(Camera camera, int angle)
  {
    try
    {
      Method method = camera.getClass().getMethod("setDisplayOrientation", new Class[] { Integer.TYPE });
      if (method != null)
        method.invoke(camera, new Object[] { Integer.valueOf(angle) });
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }


  /**
   * Derives the preview rotation from the sensor mounting and the screen rotation, then stores the
   * sensor orientation in mRotation for the frame rotation in the callback.
   */
  private void setCameraPreviewOrientation(int cameraId, Camera camera)
  {
    CameraInfo info = new CameraInfo();
    Camera.getCameraInfo(cameraId, info);
    int rotation = getWindowManager().getDefaultDisplay().getRotation();
    int degrees = 0;
    switch (rotation)
    {
      case Surface.ROTATION_0:
        degrees = 0;
        break;
      case Surface.ROTATION_90:
        degrees = 90;
        break;
      case Surface.ROTATION_180:
        degrees = 180;
        break;
      case Surface.ROTATION_270:
        degrees = 270;
        break;
    }

    int result;
    // Front camera, sensor 270°, screen 0°: (270 + 0) % 360 = 270, then (360 − 270) % 360 = 90,
    // which also undoes the mirroring.
    if (info.facing == CameraInfo.CAMERA_FACING_FRONT)
    {
      result = (info.orientation + degrees) % 360;
      result = (360 - result) % 360;  // compensate the mirror
    }
    else
    {
      // Back camera, sensor 90°, screen 90°: (90 − 90 + 360) % 360 = 0; the +360 keeps the value
      // non-negative before the modulo.
      result = info.orientation - degrees + 360;
      result = result % 360;
    }
    camera.setDisplayOrientation(result);
    mRotation = info.orientation;
  }


  /**
   * 实时获取摄像头数据
   */
  final int FACE_INTERVAL = 1000;//识别间隔
  /**
   * Runs for every preview frame; work starts only after the one-second warm-up and while mStart
   * is true.
   */
  private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
      long delTime = System.currentTimeMillis() - beginDetectTime;
      // The first frame only records the start time; frames then return until more than
      // FACE_INTERVAL ms have passed, e.g. a frame 500 ms later returns, one 1,001 ms later goes
      // on. beginDetectTime is not moved here, so after the first second every frame passes this
      // check.
      if (beginDetectTime == 0) {
        // 第一次进入页面
        beginDetectTime = System.currentTimeMillis();
        delTime = 0;
      }
      if (delTime <= FACE_INTERVAL) {
        // 时间间隔小于FACE_INTERVAL
        return;
      }

      if (mStart) {
        Log.e(TAG, "考勤开始");
        int width;
        int height;
        byte[] tmpImage = new byte[data.length];
        // A non-zero sensor orientation rotates the NV21 frame into tmpImage and swaps the size,
        // so 640 × 480 becomes 480 wide and 640 high; otherwise the frame is copied as is.
        if(mRotation != 0)
        {
          width = PIXEL_HEIGHT;
          height = PIXEL_WIDTH;
          FuncUtil.rotateYuvData(tmpImage, data, PIXEL_WIDTH, PIXEL_HEIGHT, 1);
        } else {
          width = PIXEL_WIDTH;
          height = PIXEL_HEIGHT;
          System.arraycopy(data, 0, tmpImage, 0, data.length);
        }

        int[] nFaceNum = {1};
        // One face at 4 × 57 = 228 ints; the same array feeds drawing, feature extraction and mask
        // checking.
        int[] nFaceRect = new int[nFaceNum[0]*4*57];/** 每张人脸存储:人脸及两眼的矩形+3个浮点数(候选度+roll+yaw+pitch)+掩膜
         // +填充 **/
        int nRet = FaceCoreHelper.HwDetectMultiFaceAndEyeEx(HWFaceClient.pHandle, tmpImage, width, height, nFaceRect, nFaceNum);
        // The overlay is cleared and redrawn on every checked frame, so only the latest face box
        // shows.
        canvas = mSurfaceHolderRect.lockCanvas(null);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); // 擦除当前画布
        canvasDrawFaceFrame(nFaceRect, canvas, width, height);
        mSurfaceHolderRect.unlockCanvasAndPost(canvas);// 将要保存的图像绘制到画布上
        LogUtil.e("henry","人脸定位结果" + nRet);
        if (nRet == 0)//成功等于0
        {
          LogUtil.e("henry","当前帧定位成功");
          locateFailNum = 0;
          // Cleared at once so later frames stop detecting while this face is processed; success
          // and failure then each report one message.
          mStart = false;
          /**
           * 编码
           */
          YuvImage newImage = new YuvImage(tmpImage, ImageFormat.NV21, width, height, null);
          ByteArrayOutputStream outStream = new ByteArrayOutputStream();
          // The frame is encoded as JPEG at quality 80 and kept as Base64 in mPhoto, which both
          // upload paths send.
          newImage.compressToJpeg(new Rect(0, 0, width, height), 80, outStream);
          mPhoto = Base64.encodeToString(outStream.toByteArray(), Base64.DEFAULT);

          int[] nFeaSize = new int[1];
          // The feature size comes from the engine, so feature1 is sized before extraction.
          FaceCoreHelper.HwGetFeatureSize(HWFaceClient.pHandle, nFeaSize);//特征值的真实大小，保存特征前分配足够的内存
          byte[] feature1 = new byte[nFeaSize[0]];
          int nExtractRet = FaceCoreHelper.HwGetFaceFeatureEx(HWFaceClient.pHandle, tmpImage, width, height, nFaceRect, feature1);//提取特征（人脸跟踪之后）
          clearFaceFrame();
          if (nExtractRet == 0)//成功
          {
            Log.e(TAG, "获取当前帧人脸模板成功");

            if(feature == null){
              Log.e(TAG, "读取本地模板失败");
              mStart = false;
              handler.sendEmptyMessage(MSG_READ_LOCAL_FEATURE_FAILED);
              return;
            }
            // 用当前帧模板和本地模板做比对
            float[] fSimilarity = new float[1];
            FaceCoreHelper.HwCompareFeature(HWFaceClient.pHandle, feature, feature1, fSimilarity);//返回相似度数值

            float[] maskSimilarity = new float[1];
            if (maskFeature != null) {
              FaceCoreHelper.HwCompareFeature(HWFaceClient.pHandle,maskFeature,feature1,maskSimilarity);
            }
            // The better of the two scores decides; e.g. 0.60 plain and 0.70 masked gives 0.70,
            // which meets the 0.65 threshold.
            float bestSimilarity = Math.max(fSimilarity[0],maskSimilarity[0]);
            if (bestSimilarity >= 0.65) {// 判断特征值比对得出的分数是否大于人脸识别匹配域值
              // 识别成功检测是否戴口罩
              checkMask(tmpImage, nFaceRect, width, height);
              clearFaceFrame();
              Log.e(TAG, "本地识别成功");
              handler.sendEmptyMessage(MSG_FEATURE_READY);
              mStart = false;
            } else {
              // 识别失败
              clearFaceFrame();
              Log.e(TAG, "本次识别失败");
              handler.sendEmptyMessage(MSG_FACE_RECOGNIZE_FAILED);
            }
          } else {
            Log.e(TAG, "获取当前帧人脸模板失败");
            handler.sendEmptyMessage(MSG_GET_MODEL_FAILED);
          }
        } else {
          // Only the 20th consecutive failure ends the attempt; a located face in between resets
          // the count to zero.
          locateFailNum++;
          LogUtil.e("henry","失败次数："+locateFailNum);
          clearFaceFrame();
          if (locateFailNum == 20) {
            locateFailNum = 0;
            mStart = false;
            //连续多次定位失败就判定考勤失败
            LogUtil.e("henry","连续 20 次人脸定位失败，判定考勤失败");
            handler.sendEmptyMessage(MSG_FACE_LOCATE_FAILED);
          }
        }
      }
    }
  };

  /**
   * 检测是否戴口罩
   */
  private void checkMask(byte[] data, int[] faceFrame, int width, int height) {
    // The frame is first converted to RGB at three bytes per pixel, e.g. 480 × 640 × 3 = 921,600
    // bytes, for the mask check.
    int[] nMask = new int[1];
    float[] fMaskScore = new float[2];
    byte[] Cimage = new byte[width * height * 3];

    int nStatus = FaceCoreHelper.HwNV21TORGB(width, height, data, Cimage);
    int nStatus_mask = FaceCoreHelper.HwJudgeMask(HWFaceClient.pHandle, Cimage, width, height, faceFrame, nMask, fMaskScore);
    if (nStatus == 0 && nStatus_mask == 0) {
      // Counts as masked only when the flag is 1 and the second score is above 0.999; an engine
      // error writes a log line and leaves hasMask unchanged.
      if (nMask[0] == 1 && fMaskScore[1] > 0.999) {
        hasMask = true;
      }
    }else{
      MyUncaughtExceptionHandler.writeLog("核心调用失败");
    }
  }

  /**
   * 检测到的人脸画框，可以在一测试画框有没有准确定位人脸
   * @param faceFrame 人脸框
   * @param canvas surfaceView
   * @param imageWidth 输入图象宽
   * @param imageHeight 输入图象高
   */
  private void canvasDrawFaceFrame(int[] faceFrame, Canvas canvas, int imageWidth, int imageHeight) {
    // 人脸帧数据为空或者surfaceView为空直接返回
    if (faceFrame == null) {
      return;
    }
    if (canvas == null) {
      return;
    }
    // Indices 0 and 1 scale to vertical positions, 2 and 3 to horizontal ones mirrored about the
    // surface width. With an image 480 wide, a surface 960 wide and values 100 and 300 at indices
    // 2 and 3: left = 960 − 600 = 360, right = 960 − 200 = 760.
    int surfaceWidth = canvas.getWidth();
    int surfaceHeight = canvas.getHeight();
    int left = surfaceWidth - (int) ((faceFrame[3]) / (float) imageWidth * surfaceWidth);
    int top = (int) ((faceFrame[0]) / (float) imageHeight * surfaceHeight);
    int right = surfaceWidth - (int) ((faceFrame[2]) / (float) imageWidth * surfaceWidth);
    int bottom = (int) ((faceFrame[1]) / (float) imageHeight * surfaceHeight);
    mPaint.setColor(Color.GREEN);
    mPaint.setStrokeWidth(3);
    mPaint.setColor(Color.GREEN);

    // Draws 30-pixel corner marks instead of a full rectangle.
    canvas.drawLine(left, top, left + 30, top, mPaint);//上左-右
    canvas.drawLine(left, top, left, top + 30, mPaint);//上左-下
    canvas.drawLine(right - 30, top, right, top, mPaint);//上右-左
    canvas.drawLine(right, top, right, top + 30, mPaint);//上右-下
    canvas.drawLine(left, bottom - 30, left, bottom, mPaint);//下左-上
    canvas.drawLine(left, bottom, left + 30, bottom, mPaint);//下左-右
    canvas.drawLine(right, bottom - 30, right, bottom, mPaint);//下右-上
    canvas.drawLine(right - 30, bottom, right, bottom, mPaint);//下右-左
  }


  /**
   * 清空人脸框
   */
  private void clearFaceFrame(){
    canvas = mSurfaceHolderRect.lockCanvas(null);
    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); //清空canvas
    mSurfaceHolderRect.unlockCanvasAndPost(canvas);// 将要保存的图像绘制到画布上
  }

  /**
   * 关闭相机
   */
  private void closeCamera() {
    // Locked on the activity, and the null check makes repeat calls harmless, e.g. from
    // surfaceDestroyed after a successful upload.
    synchronized (this) {
      if (mCamera == null) {
        return;
      }
      // The callback is removed before stopping, so no further frames reach previewCallback.
      mCamera.setPreviewCallback(null); //停止获取数据
      mCamera.stopPreview(); //停止预览
      mCamera.release();
      mCamera = null;
    }
  }

  /* ============================ TCP上传数据 ============================== */

  /**
   * 调用tcp接口上传数据
   */
  TCPClientHandler tcpClientHandler;
  private Thread tcpClientThread = null;
  private String WEB_MATCH_HOST = "192.168.135.249";
  private String WEB_MATCH_PORT = "9177";
  /**
   * Also starts the map image download, so the map can show later without waiting.
   */
  private void postRecogResult() {
    getMapPic();

    final PostMobileRecordBean postMobileRecordBean = new PostMobileRecordBean();
    // 获取本地图片，转为base64，传给TCP
    postMobileRecordBean.setCapturejpg(mPhoto);
    String id = HWFaceCommonUtil.shareGet("HWFACE_LOGIN_ID");
    String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())); // 获取系统当前时间
    postMobileRecordBean.setId(id);
    postMobileRecordBean.setTime(currentTime);
    postMobileRecordBean.setGps(addressName);
    postMobileRecordBean.setLat(lat+"");
    postMobileRecordBean.setLng(lon+"");
    postMobileRecordBean.setRecogSource("1");
    // The host and port stored at login replace the defaults before the thread reads them.
    WEB_MATCH_HOST = HWFaceCommonUtil.shareGet("HWFACE_LOGIN_IP");
    WEB_MATCH_PORT = HWFaceCommonUtil.shareGetInt("HWFACE_TCP_LOGIN_PORT")+"";
    tcpClientThread = new Thread() {
      @Override
      public void run() {
        try {
          // The connection runs off the UI thread and reports through the same handler.
          tcpClientHandler.handleButtonExecuteCommand(true,WEB_MATCH_HOST, WEB_MATCH_PORT, postMobileRecordBean, handler);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };
    tcpClientThread.start();
  }

  /**
   * 使用服务器连接考勤
   */
  private void uploadData() {
    // The form carries the token, source 1, location and the Base64 photo in mPhoto.
    getMapPic();
    // 开始上传信息
    token = HWFaceCommonUtil.shareGet("HWFACE_LOGIN_TOKEN"); //登录token

    FormBody.Builder formBody = new FormBody.Builder();
    formBody.add("token", token);
    formBody.add("source", "1");
    formBody.add("time", "");
    formBody.add("gps", addressName);
    formBody.add("lat", lat + "");
    formBody.add("lng", lon + "");
    formBody.add("photo", mPhoto);

    Request request = new Request.Builder().url(HWFaceCommonUtil.getAddCardNew()).post(formBody.build()).build();
    HttpUtil.getClient().newCall(request).enqueue(new Callback() {

      @Override
      public void onFailure(Call call, IOException e) {
        LogUtil.e("henry", "上传考勤信息失败1异常" + e.getMessage());
        handler.sendEmptyMessage(HWFACE_FAILED_101);
      }
      //上传考勤信息成功
      @Override
      public void onResponse(Call call, Response response) throws IOException {
        // Only a 2xx body is parsed; a code of 0 in the JSON means success and stores result in
        // time, while anything else, a parse error or a non-2xx status reports HWFACE_FAILED_101.
        if(response.code() >= 200 && response.code()< 300){
          try {
            JSONObject responseJsonObject = new JSONObject(response.body().string());
            Log.e("henry", "uploadData: " + responseJsonObject.toString());
            int code = responseJsonObject.getInt("code");
            // 上传信息成功
            if (code == 0) {
              time = responseJsonObject.getString("result");
              handler.sendEmptyMessage(HWFACE_SUCCESS_7);
            } else {
              LogUtil.e("henry", "上传考勤信息失败2");
              handler.sendEmptyMessage(HWFACE_FAILED_101);
            }
          } catch (JSONException e) {
            LogUtil.e("henry", "上传考勤信息失败3" + e.getMessage());
            handler.sendEmptyMessage(HWFACE_FAILED_101);
            e.printStackTrace();
          }
        } else {
          response.close();
          handler.sendEmptyMessage(HWFACE_FAILED_101);
        }
      }
    });
  }


  /**
   * Created on the main thread with the activity, so all message handling and view updates run
   * there.
   */
  Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case MSG_COUNTDOWN_4:
          readyTips.setText((String) msg.obj);
          break;
        case MSG_INIT_DATA_FINISH_5:
          readyTips.setText("");
          mStart = true;
          break;
        case HWFACE_SUCCESS_7:
          // Overwrites time with the device clock, replacing any value stored by uploadData.
          time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(
              System.currentTimeMillis())); // 获取系统当前时间
          closeCamera();
          //展示考勤结果
          showDetectResultFragment();
          break;
        case MSG_GET_MODEL_FAILED:
          showFailDialog("模板提取失败");
          break;
        case MSG_FACE_RECOGNIZE_FAILED:
          showFailDialog("人脸识别失败");
          break;
        case MSG_FACE_LOCATE_FAILED:
          showFailDialog("人脸定位失败");
          break;
        case MSG_SWING_HWFACE_FAILED:
          showFailDialog("活体检测失败");
          break;
        case MSG_READ_LOCAL_FEATURE_FAILED:
          showFailDialog("读取本地模板失败");
          break;
        case MSG_INIT_FACE_KET:
          initFaceCore();
          break;
        case MSG_FEATURE_READY:
          // A stored TCP port other than -1 selects the TCP path; otherwise the HTTP form upload
          // is used.
          if(HWFaceCommonUtil.shareGetInt("HWFACE_TCP_LOGIN_PORT") != -1){
            tcpClientHandler = new TCPClientHandler(handler);
            postRecogResult();
          }else{
            uploadData();
          }
          break;
        case MSG_FEATURE_NOT_EXIST:
          showFailDialog("检测加密传输未就绪");
          break;
        case HWFACE_FAILED_101:
          showFailDialog("上传考勤信息失败");
          break;
        default:
          break;
      }
    };
  };

  private void showFailDialog(String msg) {
    // Stops the ring so the failed state is visible behind the dialog.
    cameraRing.clearAnimation();
    DialogHelperUtils.showAlertDialog(this,"",String.format("抱歉,考勤失败\n(原因：%s)",msg),"",1,false,true,null);
  }


  /**
   * 展示考勤拒绝界面
   */
  public void showDetectDenyFragment() {
    FragmentTransaction transaction = mFragmentManager.beginTransaction();
    detectDenyFragment = new DetectDenyFragment();
    transaction.add(R.id.content, detectDenyFragment);
    transaction.commit();
  }

  /**
   * 展示考勤结果
   */
  public void showDetectResultFragment() {
    // Other fragments are hidden first so only the result is visible; an existing instance, also
    // one restored by tag in onCreate, is shown rather than added twice.
    FragmentTransaction transaction = mFragmentManager.beginTransaction();
    hideFragments(transaction);// 隐藏其他Fragment
    if (detectResultFragment == null) {
      detectResultFragment = new DetectResultFragment();
      transaction.add(R.id.content, detectResultFragment, "detectResult");
    } else {
      transaction.show(detectResultFragment);
    }
    transaction.commit();
  }

  /**
   * 展示地图
   */
  public void showMapFragment() {
    // 如果地图图片没有拿到，先去拿地图图片，等地图图片拿到后，再显示地图碎片
    if (mapPic == null) {
      showMapWhenLoaded = true; //回调后去显示地图碎片
      showWaitDialog();
      getMapPic();
      return;
    }
    FragmentTransaction transaction = mFragmentManager.beginTransaction();
    hideFragments(transaction); // 隐藏其他Fragment
    if (mapFragment == null) {
      mapFragment = new MapFragment();
      transaction.add(R.id.content, mapFragment, "map");
    } else {
      transaction.show(mapFragment);
    }
    transaction.commit();
  }

  /**
   * 隐藏Fragment
   */
  private void hideFragments(FragmentTransaction transaction) {
    if (detectResultFragment != null) {
      transaction.hide(detectResultFragment);
    }
    if (mapFragment != null) {
      transaction.hide(mapFragment);
    }
  }

  /**
   * The dialog is created once and reused on later waits.
   */
  private void showWaitDialog() {
    if (waitDialog == null) {
      waitDialog = new WaitDialog(this);
      waitDialog.setText(R.string.str_please_wait);
    }
    waitDialog.show();
  }

  private void hideWaitDialog() {
    if (waitDialog != null) {
      waitDialog.dismiss();
    }
  }

  /**
   * 外环旋转动画
   */
  private void setRingAnim() {
    // A linear interpolator keeps the ring turning at a steady speed.
    Animation cir_animation = AnimationUtils.loadAnimation(this, R.anim.ring_rotate);
    LinearInterpolator lin = new LinearInterpolator();// 动画效果
    cir_animation.setInterpolator(lin);
    if (cir_animation != null) {
      cameraRing.setAnimation(cir_animation);
    }else{
      cameraRing.setAnimation(cir_animation);
      cameraRing.startAnimation(cir_animation);
    }
  }
}
