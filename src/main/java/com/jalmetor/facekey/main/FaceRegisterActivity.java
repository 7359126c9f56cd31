/*
 * Lets a user capture two face photos, one without and one with a mask, and uploads each to a
 * server as Base64 JPEG form data. Startup initializes the face engine from a key code, falling
 * back to the face client on a background thread, and restores bitmaps held in BitmapHolder,
 * marking those slots as done. Tapping a slot records its target view in currentImage and launches
 * the camera; onActivityResult loads the saved file into that slot. Commit starts uploads whose
 * network callbacks report through handler, which updates the uploaded flags and the enabled state
 * of the controls.
 */
package com.jalmetor.facekey.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hanvon.faceRec.FaceCoreHelper;
import com.jalmetor.facekey.R;
import com.jalmetor.facekey.checkWork.faceRec.HWFaceClient;
import com.jalmetor.facekey.checkWork.utils.BitmapUtil;
import com.jalmetor.facekey.checkWork.utils.FuncUtil;
import com.jalmetor.facekey.checkWork.utils.HWFaceCommonUtil;
import com.jalmetor.facekey.main.utils.HttpUtil;
import com.jalmetor.facekey.main.utils.ImageUtil;
import com.jalmetor.facekey.main.widget.BitmapHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceRegisterActivity extends Activity {

    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.iv_pic01)
    ImageView iv_pic01;
    @Bind(R.id.iv_pic02)
    ImageView iv_with_mask;

    @Bind(R.id.collect_face_standard)
    TextView collectFaceStandard;
    @Bind(R.id.collect_face_with_mask)
    TextView collectFaceWithMask;
    @Bind(R.id.rlt_no_mask)
    RelativeLayout rltNoMask;
    @Bind(R.id.rlt_with_mask)
    RelativeLayout rltWithMask;
    @Bind(R.id.commit_button)
    Button commitButton;
    /**
     * Set once a slot's photo came from BitmapHolder or the server accepted its upload; a set flag
     * locks the slot and makes commit skip it.
     */
    boolean flag_upload_no_mask = false;
    boolean flag_upload_with_mask = false;
    private String imagePath = HWFaceCommonUtil.sdkDataFile + "/image";
    /**
     * View id of the slot the pending capture is for; zero means no slot was chosen, and
     * onActivityResult then ignores the result.
     */
    private int currentImage = 0;
    public static final int REQUEST_CODE_PICTURE = 2;
    /**
     * Absolute path the camera writes to; set before each launch and read back in
     * onActivityResult.
     */
    private String mPicturePath;
    private Bitmap noMaskBmp;
    private Bitmap withMaskBmp;

    /**
     * Message codes for handler, through which upload outcomes from the network thread reach the
     * main thread.
     */
    private final int UPLOAD_FAIL = 1;
    private final int UPLOAD_SUCCESS = 2;
    private final int NOT_DETECT_FACE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register);
        ButterKnife.bind(this);
        init();
    }

    /**
     * Falls back to the face client only when local initialization did not return 0; a result of
     * -31 passes true as the last argument, any other failure passes false. The call runs on a new
     * thread and is given handler.
     */
    public void initKeyCodeFaceCore() {

        int result = initFaceCore();

        if(result != 0) {
            if(result == -31) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HWFaceClient.InitFaceClient("203.0.113.10", 8888, WorkApplication.getInstance(), handler, true);
                    }
                }).start();
            }
            else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HWFaceClient.InitFaceClient("203.0.113.10", 8888, WorkApplication.getInstance(), handler, false);
                    }
                }).start();
            }
        }
    }

    /**
     * Tries key code indices 0, 1 and 2 in order, initializing the engine with each key code
     * obtained, and stops at the first success. Returns -1 if no key code was obtained, otherwise
     * the last attempt's result; for example, a failure at index 0 followed by 0 at index 1
     * returns 0.
     */
    private int initFaceCore() {
        int result = -1;
        int index = 0;
        for(; index<=2; index++) {
            if(HWFaceClient.GetKeyCode(index) == 0) {
                if(HWFaceClient.bpKeyCode != null) {
                    result = FaceCoreHelper.HwInitFace(HWFaceClient.pHandle, HWFaceClient.bpKeyCode, WorkApplication.getInstance());
                    if(result == 0) break;
                }
            }
        }
        return result;
    }

    private void init() {
        initKeyCodeFaceCore();
        // 隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        tvTitle.setText(getText(R.string.collect_face));
        // A bitmap kept in BitmapHolder counts as already collected: its slot is locked and its
        // flag set, so commit will not send it again.
        if(BitmapHolder.noMaskBmp != null) {
            collectFaceStandard.setText(getText(R.string.collected_face_standard));
            rltNoMask.setEnabled(false);
            flag_upload_no_mask = true;
            iv_pic01.setImageBitmap(BitmapHolder.noMaskBmp);
        }
        if(BitmapHolder.withMaskBmp != null) {
            collectFaceWithMask.setText(getText(R.string.collected_face_with_mask));
            rltWithMask.setEnabled(false);
            flag_upload_with_mask = true;
            iv_with_mask.setImageBitmap(BitmapHolder.withMaskBmp);
        }
        if(BitmapHolder.noMaskBmp != null && BitmapHolder.withMaskBmp != null) {
            commitButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the held bitmaps and the face client set up at startup.
        BitmapHolder.recycleBitmap();
        HWFaceClient.ReleaseFaceClient();
        super.onDestroy();
    }

    /**
     * Locks each slot whose upload succeeded and disables commit once both have; it reads only the
     * flags, not the stored files.
     */
    private void updateStateWithoutCheckFile() {
        if(flag_upload_with_mask) {
            rltWithMask.setEnabled(false);
        }
        if(flag_upload_no_mask) {
            rltNoMask.setEnabled(false);
        }
        if(flag_upload_no_mask && flag_upload_with_mask) {
            commitButton.setEnabled(false);
        }
    }

    private void handlePopupPicture() {
        File fileImagePath = new File(imagePath);
        if (!fileImagePath.exists()) {
            fileImagePath.mkdirs();
        }
        File pictureFile;
        Uri pictureUri ;
        // The file is named by the current time to the second, so two captures within the same
        // second share one path.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
        Date timeNow = new Date();
        pictureFile = new File(fileImagePath, dateFormat.format(timeNow));
        mPicturePath = pictureFile.getAbsolutePath();
        // From Android M the camera app gets a content URI from the FileProvider authority plus a
        // read grant; older versions get a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pictureUri = FileProvider.getUriForFile(this, "com.jalmetor.facekey.fileprovider", pictureFile);
        }else {
            pictureUri = Uri.fromFile(pictureFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Asks for the front camera; camera apps may ignore this extra.
        intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
        startActivityForResult(intent, REQUEST_CODE_PICTURE);
    }

    /**
     * Converts the bitmap to bytes, rotates them into a buffer of the same length, and asks the
     * engine for faces with a face count of 1 and room for 228 ints per face; an engine return of
     * 0 counts as a face found.
     */
    private boolean hasDetectFace(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        byte[] yuv= ImageUtil.bitmapToBytes(bitmap);
        byte[] buff = new byte[yuv.length];
        FuncUtil.rotateYuvData(buff, yuv, width, height, 1);
        int []pFaceNum = new int[1];
        pFaceNum[0] = 1;
        int []face228Data = new int[228 * pFaceNum[0]];
        int ret = FaceCoreHelper.HwDetectMultiFaceAndEyeEx(HWFaceClient.pHandle, buff, width, height, face228Data, pFaceNum);
        return ret == 0 ? true : false ;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each guard drops the result silently: cancelled capture, unmounted external storage, no
        // slot chosen, or no file written.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        if (currentImage == 0) {
            return;
        }
        if (!new File(mPicturePath).exists()) {
            return;
        }
        // The photo is decoded with 720 and 1280 passed as limits and kept for upload; the
        // BitmapHolder bitmaps are not replaced.
        if(currentImage == R.id.iv_pic01) {
            noMaskBmp = BitmapUtil.getCompressPicture(mPicturePath, 720, 1280);
            iv_pic01.setImageBitmap(noMaskBmp);
        } else if (currentImage == R.id.iv_pic02) {
            withMaskBmp = BitmapUtil.getCompressPicture(mPicturePath, 720, 1280);
            iv_with_mask.setImageBitmap(withMaskBmp);
        }
    }

    private void uploadPhoto(boolean isMask) {
        String url = isMask ?
                HWFaceCommonUtil.getUploadMaskPic() :
                HWFaceCommonUtil.getUploadPic();
        // The login token is read from the shared store under HWFACE_LOGIN_TOKEN and sent with
        // every upload.
        String token = HWFaceCommonUtil.shareGet("HWFACE_LOGIN_TOKEN");

        Bitmap bmp = isMask ? withMaskBmp : noMaskBmp;
        ByteArrayOutputStream buff = new ByteArrayOutputStream();
        // Encoded as JPEG at quality 80, then Base64 with default flags, which inserts line breaks
        // into the string.
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, buff);
        String datas = new String(Base64.encode(buff.toByteArray(), Base64.DEFAULT));

        FormBody.Builder params = new FormBody.Builder();
        params.add("pic", datas);
        params.add("token", token);
        params.add("picType", "1");

        Request request = new Request.Builder()
                .url(url)
                .post(params.build())
                .build();

        // OkHttp runs these callbacks off the main thread, so results go to handler instead of
        // touching views; arg1 carries 1 for the masked photo and 0 otherwise.
        HttpUtil.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(UPLOAD_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                Message.obtain(handler, UPLOAD_SUCCESS, isMask ? 1 : 0, -1, responseData).sendToTarget();
            }
        });
    }

    /**
     * A reply counts as success only if its JSON has code 0; every branch shows a toast, which
     * also re-enables commit.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_FAIL:
                    showToast(getString(R.string.upload_fail));
                    break;
                case UPLOAD_SUCCESS:
                    try {
                        JSONObject jo = new JSONObject((String) msg.obj);
                        int code = jo.getInt("code");
                        if (code == 0) {
                            showToast(getString(R.string.upload_success));
                            // showToast has already re-enabled commit, and
                            // updateStateWithoutCheckFile then disables it once both flags are
                            // set, so this order matters.
                            if(msg.arg1 == 1) {
                                flag_upload_with_mask = true;
                            }
                            else {
                                flag_upload_no_mask = true;
                            }
                            updateStateWithoutCheckFile();
                        } else {
                            showToast(getString(R.string.upload_fail));
                        }
                    } catch (JSONException e) {
                        showToast(getString(R.string.err_json));
                    }
                    break;
                case NOT_DETECT_FACE:
                    showToast("未检测到人脸，请重新拍照");
                    break;
                default:
                    break;
            }
        }
    };

    @OnClick({R.id.iv_back_icon, R.id.rlt_no_mask, R.id.rlt_with_mask, R.id.commit_button})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back_icon:
                finish();
                break;
            case R.id.commit_button:
                // Example: with the unmasked photo already uploaded and a masked one captured,
                // sendNoMask is false and sendWithMask true, so the first chain does nothing and
                // the second uploads the masked photo; with nothing captured or uploaded, both
                // chains re-enable the button.
                commitButton.setEnabled(false);
                // A photo is sent only if captured and not uploaded yet; while the other photo is
                // sent, this one neither toasts nor enables the button.
                boolean sendNoMask = !flag_upload_no_mask && null != noMaskBmp;
                boolean sendWithMask = !flag_upload_with_mask && null != withMaskBmp;
                if (sendNoMask) {
                    uploadPhoto(false);
                } else if(flag_upload_no_mask && !sendWithMask) {
                    showToast("暂无照片需上传");
                }

                else if (!sendWithMask) {
                    commitButton.setEnabled(true);
                }
                if (sendWithMask) {
                    uploadPhoto(true);
                } else if(flag_upload_with_mask && !sendNoMask) {
                    showToast("暂无照片需上传");
                }
                else if (!sendNoMask) {
                    commitButton.setEnabled(true);
                }
                break;
            case R.id.rlt_no_mask:
                // The view id recorded here tells onActivityResult which slot receives the photo.
                currentImage = R.id.iv_pic01;
                handlePopupPicture();
                break;
            case R.id.rlt_with_mask:
                currentImage = R.id.iv_pic02;
                handlePopupPicture();
                break;
        }
    }

    /**
     * Every toast also re-enables commit, ending the disabled state set when commit was tapped.
     */
    private void showToast(String info) {
        commitButton.setEnabled(true);
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }
}
