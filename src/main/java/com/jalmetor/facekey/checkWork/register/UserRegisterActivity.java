/*
 * Collects two face photos, one without a mask and one with a mask, uploads them, and stores a
 * face feature for each one the server accepts. On creation the views are bound, pictures already
 * collected (passed as string extras) are shown with their panels locked, and the face core is
 * initialised. Tapping a panel records the target image in currentImage and starts the camera
 * writing to a timestamped file, and onActivityResult loads that file into the matching bitmap.
 * Commit uploads each bitmap that is set. A success code leads to saveFeature and then
 * updateState, which locks panels whose feature files now exist.
 */
package com.jalmetor.facekey.checkWork.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.hanvon.faceRec.CameraDataHelp;
import com.hanvon.faceRec.FaceCoreHelper;
import com.jalmetor.facekey.R;
import com.jalmetor.facekey.checkWork.Base01Activity;
import com.jalmetor.facekey.checkWork.faceRec.HWFaceClient;
import com.jalmetor.facekey.checkWork.utils.BitmapUtil;
import com.jalmetor.facekey.checkWork.utils.HWFaceCommonUtil;
import com.jalmetor.facekey.checkWork.utils.NetHelperUtils;
import com.jalmetor.facekey.main.WorkApplication;
import com.jalmetor.facekey.main.utils.ImageUtil;
import com.jalmetor.facekey.main.utils.TextUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用户采集
 */
public class UserRegisterActivity extends Base01Activity implements View.OnClickListener {

    /**
     * This value is passed to startActivityForResult. onActivityResult acts on resultCode and
     * currentImage rather than comparing against it.
     */
    public static final int REQUEST_CODE_PICTURE = 2;

    /**
     * These fields are assigned by the generated view binder during ButterKnife.bind, which is why
     * they are not private.
     */
    ImageView iv_pic01;
    TextView collectFaceStandard;
    RelativeLayout rltNoMask;
    ImageView iv_with_mask;
    TextView collectFaceWithMask;
    RelativeLayout rltWithMask;
    Button commitButton;
    TextView tvTitle;

    private PopupWindow mPopWindow;
    private String mPicturePath;
    /**
     * Photos taken in this session. Each is null until its capture returns, and commit uploads
     * only the ones that are set.
     */
    private Bitmap noMaskBmp, withMaskBmp;
    private String imagePath = HWFaceCommonUtil.sdkDataFile + "/image";
    /**
     * Holds R.id.iv_pic01 or R.id.iv_pic02 for the capture in progress. It stays 0 until a panel
     * is tapped, and onActivityResult ignores results while it is 0.
     */
    private int currentImage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register);
        // Binding must happen before init, because init writes to the bound fields.
        ButterKnife.bind(this);
        init();
        initFaceCore();
    }

    /**
     * 界面进行初始化使用
     */
    private void init() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 标题栏
        tvTitle.setText(getText(R.string.collect_face));

        boolean hasNoMask = false;
        boolean hasWithMask = false;

        // A non-empty extra means that picture was already collected. Its panel is disabled and
        // the stored image is decoded and shown instead.
        String faceStandard = getIntent().getStringExtra("faceStandard");
        String faceWithMask = getIntent().getStringExtra("faceWithMask");

        if (!TextUtil.isEmpty(faceStandard)) {
            hasNoMask = true;
        }

        if (!TextUtil.isEmpty(faceWithMask)) {
            hasWithMask = true;
        }

        if (hasNoMask) {
            collectFaceStandard.setText(getText(R.string.collected_face_standard));
            rltNoMask.setEnabled(false);
            iv_pic01.setImageBitmap(ImageUtil.stringToBitmap(faceStandard));
        }
        if (hasWithMask) {
            collectFaceWithMask.setText(getText(R.string.collected_face_with_mask));
            rltWithMask.setEnabled(false);
            iv_with_mask.setImageBitmap(ImageUtil.stringToBitmap(faceWithMask));
        }
        // With both pictures present there is nothing left to commit, so the button is removed
        // from the layout.
        if (hasNoMask && hasWithMask) {
            commitButton.setVisibility(View.GONE);
        }
    }

    /**
     * 更新状体
     */
    private void updateState() {
        // The existence of each feature file under HWFaceClient.innerDataFile counts as that face
        // being stored. Only when both exist is the commit button disabled and greyed.
        String featurePath = HWFaceClient.innerDataFile + "/hwFeature.dat";
        File tempFile = new File(featurePath);
        if (tempFile.exists()) {
            rltNoMask.setEnabled(false);
        }
        String featureMaskPath = HWFaceClient.innerDataFile + "/hwFeatureMask.dat";
        tempFile = new File(featureMaskPath);
        if (tempFile.exists()) {
            rltWithMask.setEnabled(false);
        }
        if(new File(featurePath).exists() && new File(featureMaskPath).exists()){
            commitButton.setEnabled(false);
            commitButton.setBackgroundResource(R.drawable.input_button_disable);
        }
    }

    /**
     * These empty hooks satisfy Base01Activity. This screen does its setup in onCreate and init
     * instead.
     */
    @Override
    public void initView() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void setContentView() {

    }

    @Override
    protected void netSucc() {

    }

    @Override
    protected void netFail() {

    }

    /**
     * 弹出拍照
     */
    private void handlePopupPicture() {
        File file = new File(imagePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The name is the capture time formatted as twelve digits from year to second, with no
        // extension. Two captures within the same second therefore share one path.
        file = new File(file, new SimpleDateFormat("yyMMddHHmmss").format(new Date()));
        mPicturePath = file.getAbsolutePath();
        // From API 23 the camera receives a content URI from the FileProvider authority together
        // with a read grant. Older versions get a plain file URI.
        Uri uri = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ?
                FileProvider.getUriForFile(this, "com.jalmetor.facekey.fileprovider", file) : Uri.fromFile(file);

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // EXTRA_OUTPUT makes the camera write the image to mPicturePath, so onActivityResult reads
        // that file and ignores the returned data.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(takePictureIntent, REQUEST_CODE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Results are dropped unless external storage is mounted, a panel was chosen, and the
            // camera actually created the file.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return;
            }
            if (currentImage == 0) {
                return;
            }
            if (!new File(mPicturePath).exists()) {
                return;
            }
            if (currentImage == R.id.iv_pic01) {
                // Both photos go through BitmapUtil.getCompressPicture with the same 720 and 1280
                // arguments. The bitmap is kept for upload and also shown in its panel.
                noMaskBmp = BitmapUtil.getCompressPicture(mPicturePath, 720, 1280);
                iv_pic01.setImageBitmap(noMaskBmp);
            } else if (currentImage == R.id.iv_pic02) {
                withMaskBmp = BitmapUtil.getCompressPicture(mPicturePath, 720, 1280);
                iv_with_mask.setImageBitmap(withMaskBmp);
            }
        }
    }

    // 初始化人脸核心
    public static void initFaceCore() {
        // Initialisation runs only when GetKeyCode returns 0 and a key buffer is present. Its
        // result code is only logged.
        if (HWFaceClient.GetKeyCode() == 0) {
            if (HWFaceClient.bpKeyCode != null) {
                int result = FaceCoreHelper.HwInitFace(HWFaceClient.pHandle, HWFaceClient.bpKeyCode, WorkApplication.getInstance());
                Log.e("TAG", "核心初始化值: " + result);
            }
        }
    }

    /**
     * 设置图片，上传图片
     *
     * @param url
     * @param bmp
     * @param isMask
     */
    private void setPic(String url, final Bitmap bmp, final boolean isMask) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The bitmap is re-encoded as JPEG at quality 80, then Base64 with DEFAULT flags, which
        // wraps lines, before being sent as the pic parameter.
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        byte[] buffer = baos.toByteArray();
        String base64 = new String(Base64.encode(buffer, Base64.DEFAULT));
        HashMap<String, String> params = new HashMap<>();
        params.put("pic", base64);
        // The login token is read from shared storage under HWFACE_LOGIN_TOKEN and sent with every
        // upload.
        params.put("token", HWFaceCommonUtil.shareGet("HWFACE_LOGIN_TOKEN"));
        params.put("picType", "1");
        // Only a JSON body whose code is 0 counts as success. Any other code, an unparsable body
        // or a network failure shows the same retry toast and stores no feature. On success isMask
        // picks which bitmap saveFeature reads.
        NetHelperUtils.post(url, params, new NetHelperUtils.XCallBack() {

            @Override
            public void onResponse(String result) {
                Log.e("TAG", "成功返回: " + result);
                try {
                    JSONObject jo = new JSONObject(result);
                    int code = jo.getInt("code");
                    if (code == 0) {
                        Toast.makeText(UserRegisterActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                        saveFeature(isMask);// 保存特征值
                        updateState();
                    } else {
                        Toast.makeText(UserRegisterActivity.this, "上传失败，请重新上传", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(UserRegisterActivity.this, "上传失败，请重新上传", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(String error) {
                Log.e("TAG", "失败返回: " + error);
                Toast.makeText(UserRegisterActivity.this, "上传失败，请重新上传", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * 保存到特征值
     *
     * @param isMask
     */
    private void saveFeature(boolean isMask) {
        // The bitmap is flattened to one grey byte per pixel. For example, 720 by 1280 gives
        // 921600 ints of colour and 921600 grey bytes.
        Bitmap bmp = isMask ? withMaskBmp : noMaskBmp;

        int width, height, imgsize;
        width = bmp.getWidth();
        height = bmp.getHeight();
        imgsize = width * height;
        int[] colors = new int[imgsize];
        byte[] grayData = new byte[imgsize];
        bmp.getPixels(colors, 0, width, 0, 0, width, height);
        CameraDataHelp.RGB2GRAY(colors, width, height, grayData);
        // The tracker is asked for at most one face. Its result buffer holds 228 ints per tracked
        // face, so 228 here.
        int[] MaxTrackNum = new int[]{1};
        int[] pResBuff = new int[MaxTrackNum[0] * 228];
        //人脸定位
        int result = FaceCoreHelper.HwDetectMultiFaceAndEyeEx(HWFaceClient.pHandle, grayData, width, height, pResBuff, MaxTrackNum);
        // If detection fails, a toast is shown and no feature is extracted or saved.
        if (result != 0) {
            Toast.makeText(this, "人脸定位失败", Toast.LENGTH_SHORT).show();
            return;
        }
        int[] featureSize = new int[1];
        FaceCoreHelper.HwGetFeatureSize(HWFaceClient.pHandle, featureSize);
        byte[] feat = new byte[featureSize[0]];
        // The shared featureFile buffer is created once, at five times the feature size, if no
        // earlier call has allocated it.
        if (HWFaceClient.featureFile == null) {
            HWFaceClient.featureFile = new byte[featureSize[0] * 5];
        }
        //获取人脸特征
        result = FaceCoreHelper.HwGetFaceFeatureEx(HWFaceClient.pHandle, grayData, width, height, pResBuff, feat);
        // If extraction fails, the method returns silently, so updateState leaves that panel
        // enabled.
        if (result != 0) {
            return;
        }
        // The feature is encoded with the project's own Base64 encoder, not the
        // android.util.Base64 used for the upload.
        String codeString = com.jalmetor.facekey.checkWork.encoder.Base64.encode(feat);
        HWFaceCommonUtil.saveFeatureFile(codeString, isMask);

    }

    private void showPopupWindow() {
        //设置contentView
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_layout, null);
        // The last argument makes the popup focusable. This activity handles its two options
        // through onClick.
        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setContentView(contentView);
        TextView takePhoto = contentView.findViewById(R.id.pop_computer);
        TextView cancel = contentView.findViewById(R.id.pop_financial);

        //设置各个控件的点击响应
        takePhoto.setOnClickListener(this);
        cancel.setOnClickListener(this);
        // A freshly inflated copy of the layout serves only as the anchor for showing the popup at
        // the bottom.
        View rootview = LayoutInflater.from(this).inflate(R.layout.activity_user_register, null);
        mPopWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_computer:
                // Taking a photo from the popup discards both session bitmaps, then captures into
                // whichever panel currentImage last named.
                noMaskBmp = null;
                withMaskBmp = null;
                handlePopupPicture();
                mPopWindow.dismiss();
                break;
            case R.id.pop_financial:
                mPopWindow.dismiss();
                break;
        }
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back_icon:
                finish();
                break;
            case R.id.rlt_no_mask:
                // The chosen panel is remembered before the camera starts, so the result can be
                // routed to the right bitmap.
                currentImage = R.id.iv_pic01;
                handlePopupPicture();
                break;
            case R.id.rlt_with_mask:
                currentImage = R.id.iv_pic02;
                handlePopupPicture();
                break;
            case R.id.commit_button:
                // 获取上传图片地址
                if (noMaskBmp != null) {
                    setPic(HWFaceCommonUtil.getUploadPic(), noMaskBmp, false);
                }
                if (withMaskBmp != null) {
                    setPic(HWFaceCommonUtil.getUploadMaskPic(), withMaskBmp, true);
                }
                break;
        }
    }
}
