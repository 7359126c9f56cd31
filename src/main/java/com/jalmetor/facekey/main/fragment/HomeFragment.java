/*
 * Home tab fragment that shows a header (background image, company text, today's date), a grid of
 * links, and a clock-in button. A clock-in attempt runs as a chain of checks: permissions,
 * network, a local face photo (downloaded and saved if absent), a device location fix, an address
 * lookup for the coordinates, and a server position check. Only when all succeed does it open face
 * detection with the address and coordinates. Network and location callbacks run off the main
 * thread and hand their results to one Handler as Messages, which updates views. The isClick flag
 * and the enabled state of clock_bg lock out a second attempt until a step ends the current one.
 * Location state is kept in static fields shared by the listeners.
 */
package com.jalmetor.facekey.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.google.gson.Gson;
import com.jalmetor.facekey.R;
import com.jalmetor.facekey.checkWork.bean.GetServiceFeatureBean;
import com.jalmetor.facekey.checkWork.utils.HWFaceCommonUtil;
import com.jalmetor.facekey.main.FaceDetectActivity;
import com.jalmetor.facekey.main.MainActivity;
import com.jalmetor.facekey.main.WebActivity;
import com.jalmetor.facekey.main.bean.CheckLocationBean;
import com.jalmetor.facekey.main.bean.GridViewItemBean;
import com.jalmetor.facekey.main.constant.Const;
import com.jalmetor.facekey.main.exception.MyUncaughtExceptionHandler;
import com.jalmetor.facekey.main.location.AddressRequestBean;
import com.jalmetor.facekey.main.location.GPSLocationManager;
import com.jalmetor.facekey.main.location.GetAddressBean;
import com.jalmetor.facekey.main.push.PushHelper;
import com.jalmetor.facekey.main.thread.ThreadPool;
import com.jalmetor.facekey.main.utils.AppUtil;
import com.jalmetor.facekey.main.utils.FileUtil;
import com.jalmetor.facekey.main.utils.HttpUtil;
import com.jalmetor.facekey.main.utils.LogUtil;
import com.jalmetor.facekey.main.utils.NetCheckUtil;
import com.jalmetor.facekey.main.utils.TextUtil;
import com.jalmetor.facekey.main.widget.GridViewHomeAdapter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class HomeFragment extends ViewPagerFragment
{
    /**
     * Static so the static getNewLocation can log with it too.
     */
    private static String TAG = "henry";

    private Activity mContext;

    /**
     * These view fields are package-private, not private, because HomeFragment$$ViewBinder assigns
     * them directly; all are null after onDestroyView unbinds.
     */
    TextView date;

    GridView gridView;

    RelativeLayout titleBg;

    ImageView locationMarker;

    TextView companyName;

    LinearLayout clock_bg;

    /**
     * Message "what" codes for handler; each background callback posts one of these so the
     * matching UI work runs on the handler's thread.
     */
    private final int CHECK_LOCATION_SUCCESS = 0x01;

    private final int CHECK_LOCATION_FAIL = 0x02;

    private final int DOWNLOAD_PHOTO = 0x03;

    private final int SHOW_TOAST = 0x04;

    private final int GET_ADDRESS_NAME = 0x05;

    private final int GET_LOCATION_FAIL = 0x06;


    /**
     * Set to 1 in onViewClicked; every path that ends an attempt has to set it back to 0 and
     * re-enable clock_bg, or the clock button stays locked.
     */
    private int isClick = 0;//0 可点击状态,1 处理中

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that creates the fragment. Network and location callbacks reach views only by posting here.
     * Cases that end an attempt reset isClick and clock_bg; SHOW_TOAST only shows text.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Body from the server position check. Code 0 with success opens face detection,
                // passing addressName, lon and lat as set earlier in the same attempt. The second
                // put of "code" overwrites the first, with the same value 0.
                case CHECK_LOCATION_SUCCESS:

                    try
                    {
                        LogUtil.e(TAG, "检查位置返回值" + msg.obj);
                        Gson gson = new Gson();
                        CheckLocationBean bean = gson.fromJson((String) msg.obj,
                            CheckLocationBean.class);
                        if (null != bean)
                        {
                            if (bean.isSuccess() && bean.getCode() == 0)
                            {
                                Intent intent = new Intent(getActivity(),
                                    FaceDetectActivity.class);
                                intent.putExtra("code", bean.getCode());
                                intent.putExtra("address",addressName);
                                intent.putExtra("lng",lon);
                                intent.putExtra("lat",lat);
                                intent.putExtra("code",0);
                                // The wait dialog is hidden and the button unlocked before
                                // leaving, so returning to this screen finds it ready for another
                                // attempt.
                                hideWaitDialog();
                                isClick = 0;
                                clock_bg.setEnabled(true);
                                startActivity(intent);
                            }
                            else
                            {
                                // Non-zero codes map to messages: -6 asks the user to log in
                                // again, 1 means out of range, 2 means no authority, and -1 or any
                                // code not listed shows a server connection error.
                                switch (bean.getCode())
                                {
                                    case -6:
                                        showFailDialogAndReLogin(
                                            getString(R.string.err_token_obsolete));
                                        clock_bg.setEnabled(true);
                                        isClick = 0;
                                        break;

                                    case -1:
                                    default:
                                        showFailDialog(getString(R.string.err_connect_server));
                                        clock_bg.setEnabled(true);
                                        isClick = 0;
                                        break;

                                    case 1://位置信息出错
                                        showFailDialog(getString(R.string.err_out_of_range));
                                        clock_bg.setEnabled(true);
                                        isClick = 0;
                                        break;

                                    case 2:
                                        showFailDialog(getString(R.string.err_no_authority));
                                        clock_bg.setEnabled(true);
                                        isClick = 0;
                                        break;
                                }
                            }
                        }
                        else
                        {
                            // Gson gives null for an empty body, which lands here as a JSON error.
                            showFailDialog(getString(R.string.err_json));
                            clock_bg.setEnabled(true);
                            isClick = 0;
                        }
                    }
                    catch (Exception e)
                    {
                        // A body that isn't valid JSON, or isn't a String, throws into this block.
                        // The error goes to the exception log and the attempt is unlocked without
                        // a failure dialog.
                        LogUtil.e(TAG, "处理检查位置返回异常" + e.getMessage());
                        MyUncaughtExceptionHandler.writeLog(e);
                        hideWaitDialog();
                        clock_bg.setEnabled(true);
                        isClick = 0;
                    }
                    break;

                // Sent by the position check's onFailure when the request itself failed, for
                // example with no connection.
                case CHECK_LOCATION_FAIL:

                    LogUtil.e(TAG, "检查位置失败");
                    showFailDialog(getString(R.string.err_check_location));
                    clock_bg.setEnabled(true);
                    isClick = 0;
                    break;

                // Body from downloadPhoto. A null bean or null result throws NullPointerException,
                // which the catch below reports as a JSON error.
                case DOWNLOAD_PHOTO:
                    try
                    {
                        Gson gson = new Gson();
                        GetServiceFeatureBean bean =
                            gson.fromJson((String) msg.obj, GetServiceFeatureBean.class);
                        if (bean.getCode() == 0)
                        {
                            String standard_base64 = bean.getResult().getPicStr();
                            String mask_base64 = bean.getResult().getPicMaskStr();
                            // A missing standard picture means no face is registered on the
                            // server. Otherwise the pictures are written locally and location
                            // checking starts; the attempt then runs on until a location step
                            // ends it.
                            if (standard_base64 == null)
                            {
                                showToast("未注册，请先注册");
                            } else
                            {
                                savePhoto(standard_base64,mask_base64);
                                LogUtil.e(TAG, "检查当前位置是否允许考勤---开启定位");
                                checkLocation();
                                break;
                            }
                        }
                        else
                        {
                            showToast(getString(R.string.err_request));
                        }

                    }
                    catch (Exception e)
                    {
                        showToast(getString(R.string.err_json));
                    }
                    // Reached on every outcome except the one that starts locating, which breaks
                    // out above and keeps the button locked.
                    clock_bg.setEnabled(true);
                    isClick = 0;
                    break;

                case SHOW_TOAST:

                    showToast((String) msg.obj);
                    break;

                // Address lookup answer. The formatted address is kept in addressName for the face
                // detection intent and sent to the server with the coordinates. A null result
                // throws and is caught below.
                case GET_ADDRESS_NAME:

                    try
                    {
                        LogUtil.e(TAG, "获取地名返回值" + msg.obj);
                        Gson gson = new Gson();
                        GetAddressBean bean =
                            gson.fromJson((String) msg.obj, GetAddressBean.class);
                        if(bean!=null)
                        {
                             String name = bean.getResult().getFormatted_address();
                             addressName = name;
                             LogUtil.e(TAG, "调用服务器检查位置接口参数gps"+name+"经度"+lon+"纬度"+lat);
                            checkLocation(name,lat,lon);
                        }
                        else
                        {
                            showToast(getString(R.string.err_json));
                            clock_bg.setEnabled(true);
                            isClick = 0;
                        }

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        showToast(getString(R.string.err_json));
                        clock_bg.setEnabled(true);
                        isClick = 0;
                    }
                    break;

                // Sent when no GPS fix appears after repeated satellite updates. Both listeners
                // are removed so later fixes can't start an address lookup for an attempt that has
                // already ended.
                case GET_LOCATION_FAIL:

                    LogUtil.e(TAG, "获取位置失败");
                    showFailDialog(getString(R.string.err_get_location));

                    mLocationManager.removeGpsStatusListener(listener);
                    mLocationManager.removeUpdates(locationListener);

                    clock_bg.setEnabled(true);
                    isClick = 0;
                    break;
            }

        }
    };
    /**
     * Written by the GET_ADDRESS_NAME case and read when launching face detection.
     */
    private String addressName;

    /**
     * Picks the layout by physical diagonal: above 6.4 inches the big layout is used. For example,
     * 1080x2340 px at 400 dpi on both axes gives sqrt(2.7² + 5.85²) ≈ 6.44, so the big layout.
     * Views are bound here, before init or any handler case reads them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
    {
        View view;
        screenInches = getPhysicsScreenSize(getActivity());
        if (screenInches>6.4){
            view = View.inflate(getContext(),R.layout.fragment_home_new_big,null);
        } else {
            view = View.inflate(getContext(),R.layout.fragment_home_new,null);
        }
        ButterKnife.bind(this,view);
        Log.d("screen", "getScreenInch: "+getScreenInch(getActivity()));
        Log.d("screen", "smallestScreenWidth: "+getResources().getConfiguration().smallestScreenWidthDp);
        gpsLocationManager = GPSLocationManager.getInstance(getActivity());
        mContext = getActivity();
        return view;
    }
    /* 方法说明：拿到屏幕的尺寸 计算出屏幕的英寸
     * 输入参数： Context context
     * ---------------------------------------------------------------------
     */
    public static double getPhysicsScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getRealSize(point);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        double wh = Math.sqrt(Math.pow((point.x / displayMetrics.xdpi), 2) + Math.pow(point.y / displayMetrics.ydpi, 2)); //求出宽高并相加，算对角线的单位尺寸
        Log.d("screen", "wh: "+wh);
        return wh;
    }
    /**
     * Read only for the layout choice in onCreateView.
     */
    private double screenInches;

    /**
     * Returns the diagonal rounded to one decimal and caches it in static mInch, so later calls
     * skip the measurement. On API 17 and up it uses the real size, on 14–16 it calls getRawWidth
     * and getRawHeight by reflection, and otherwise it uses the metrics size. If measuring throws,
     * mInch stays 0.0 and the next call tries again. Here the result is only logged.
     */
    public static double getScreenInch(Activity activity){
        if (mInch != 0.0){
            return mInch;
        }
        try
        {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            float x, y;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                Point point = new Point();
                display.getRealSize(point);
                x = point.x;
                y = point.y;
            }
            else
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            {
                Method getRawHeight = Display.class.getMethod("getRawHeight", new Class[0]);
                Method getRawWidth = Display.class.getMethod("getRawWidth", new Class[0]);
                x = ((Integer)getRawWidth.invoke(display, new Object[0])).intValue();
                y = ((Integer)getRawHeight.invoke(display, new Object[0])).intValue();
            }
            else
            {
                x = dm.widthPixels;
                y = dm.heightPixels;
            }
            // Example: 1080x2340 px at 400 dpi gives about 6.443, which rounds to 6.4.
            mInch = formatDouble(Math.sqrt(x / dm.xdpi * (x / dm.xdpi) + y / dm.ydpi * (y / dm.ydpi)), 1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Log.d("screen", "mInch: "+mInch);
        return mInch;
    }

    /**
     * 格式化单位
     *
     * @param d
     * @return
     */
    private static double formatDouble(double d, int scale)
    {
        BigDecimal bd = new BigDecimal(d);
        BigDecimal bd1 = bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
        return bd1.doubleValue();
    }
    /**
     * Shared by all instances; 0.0 means no measurement has succeeded yet.
     */
    private static double mInch = 0.0;


    /**
     * Casting to MainActivity assumes this fragment is hosted there; any other host throws
     * ClassCastException.
     */
    @Override
    protected void onFragmentFirstVisible()
    {
        super.onFragmentFirstVisible();
        //更换底部导航图标
        ((MainActivity) getActivity()).coloringButton(0);
        ((MainActivity) getActivity()).checkUpdate();
    }



    /**
     * Re-highlights the first bottom navigation button every time the tab becomes visible again,
     * not only the first time.
     */
    @Override
    protected void onFragmentVisibleChange(boolean isVisible)
    {
        super.onFragmentVisibleChange(isVisible);

        if (isVisible)
        {
            ((MainActivity) getActivity()).coloringButton(0);
        }

    }

    /**
     * Fills the header and grid from stored settings. With no stored background word the location
     * marker is hidden and companyName keeps its layout text. The date uses the resource pattern,
     * with one weekday prefix in the formatted text replaced by another.
     */
    @Override
    protected void init()
    {
        initBackground();

        String word = HWFaceCommonUtil.shareGet("HWFACE_APP_BACKGROUND_WORD");
        if (TextUtil.isEmpty(word))
        {
            locationMarker.setVisibility(View.INVISIBLE);
        }
        else
        {
            companyName.setText(word);
        }

        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format));
        String temp = sdf.format(new Date());
        temp = temp.replace("周", "星期");
        date.setText(temp);

        initGridView(gridView, Const.ATTEND_GRID_VIEW_ICON, Const.ATTEND_GRID_VIEW_TEXT,
            Const.ATTEND_GRID_VIEW_URL);

        // Push registration runs on the cached pool so it doesn't block the UI thread during
        // setup.
        ThreadPool.getCachedThreadPool().execute(() ->
        {
            //注册JPush
            PushHelper.getInstance().registerJiguang(getActivity());
        });
    }

    /**
     * Loads the stored background URL into titleBg as a background drawable through a custom
     * ViewTarget, because titleBg is a RelativeLayout, not an ImageView. With both caches skipped,
     * the image is fetched again on every init, so a new picture behind the same URL shows up.
     */
    private void initBackground()
    {
        String url = HWFaceCommonUtil.shareGet("HWFACE_APP_BACKGROUND");
        ViewTarget<View, GlideDrawable> target =
            new ViewTarget<View, GlideDrawable>(titleBg)
            {
                @Override
                public void onResourceReady(GlideDrawable resource,
                    GlideAnimation<? super GlideDrawable> glideAnimation)
                {
                    this.getView().setBackground(resource.getCurrent());
                }
            };
        Glide.with(getActivity())
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .centerCrop()
            .into(target);
    }

    /**
     * img, txt and url are read at the same index, so txt and url must have at least as many
     * entries as img. Tapping an item opens its URL in WebActivity. Position 2 is refused unless
     * the stored leader flag is true.
     */
    private void initGridView(GridView gridView,int[] img,int[] txt,String[] url)
    {
        GridViewItemBean[] items = new GridViewItemBean[img.length];
        for (int i = 0; i < img.length; i++)
        {
            items[i] = new GridViewItemBean(img[i], getString(txt[i]));
        }
        gridView.setAdapter(new GridViewHomeAdapter(getActivity(), items));
        gridView.setOnItemClickListener((parent,view,position,id) ->
        {
            if (position == 2 && !HWFaceCommonUtil.shareGetBoolean(
                "HWFACE_LOGIN_LEADER"))
            {
                showFailDialog(getString(R.string.err_monthly_report));
                return;
            }

            Intent intent = new Intent(getActivity(),
                WebActivity.class);
            intent.putExtra("url", url[position]);
            startActivity(intent);
        });
    }



    /**
     * Entry point of a clock-in attempt. The button is disabled before isClick is tested, so a tap
     * while an attempt runs leaves it disabled until that attempt ends. Order of checks:
     * permissions, then network, then the local photo, then location; each failing branch unlocks
     * at once.
     */
    public void onViewClicked()
    {
        //点击事件书写处
        clock_bg.setEnabled(false);
        if (isClick==0)
        {
            isClick = 1;
            //检查权限
            if (hasPermission(Const.REQUEST_PERMISSIONS))
            {
                showWaitDialog();
                //检查网络
                if (NetCheckUtil.checkNet(getActivity()))
                {
                    //检查是否有本地照片
                    if (hasLocalPhoto())
                    {
                        //有照片，开启定位
                        LogUtil.e(TAG, "有照片，开启定位");
                        checkLocation();
                    }
                    else
                    {
                        //无照片，下载照片
                        LogUtil.e(TAG, "无照片，下载照片");
                        downloadPhoto();
                    }
                }
                else
                {
                    showFailDialog("当前网络不可用，请检查网络");
                    isClick = 0;
                    clock_bg.setEnabled(true);
                }
            }
            else
            {
                //请求权限
                ((MainActivity) getActivity()).permissionRequest();
                isClick = 0;
                clock_bg.setEnabled(true);
            }
        }
    }


    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Clears the bound view fields once the view is destroyed, and ends a locating still
        // running.
        ButterKnife.unbind(this);
        // mLocationManager is static and stays null until checkLocation runs for the first time.
        if (mLocationManager != null)
        {
            mLocationManager.removeUpdates(locationListener);
            mLocationManager.removeGpsStatusListener(listener);
        }
    }

    /**
     * 判断有无照片
     */
    private boolean hasLocalPhoto()
    {
        File file = new File(Const.IMAGE_SAVE_PATH);
        if (file.exists() && file.isDirectory())
        {
            File[] files = file.listFiles();
            for (File temp : files)
            {
                if (temp.getName().equals("standard_base64.txt"))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 服务器下载照片
     */
    private void downloadPhoto()
    {
        String token = HWFaceCommonUtil.shareGet("HWFACE_LOGIN_TOKEN");

        HashMap<String, String> bodys = new HashMap<>();
        bodys.put("token", token);
        bodys.put("picType", "1");

        String url = TextUtil.getUrl(HWFaceCommonUtil.getGetFeature(), bodys);
        Request request = new Request.Builder()
            .url(url)
            .get()
            .build();
        HttpUtil.getClient()
            .newCall(request)
            .enqueue(new Callback()
            {
                @Override
                public void onFailure(Call call,IOException e)
                {
                    Message.obtain(handler, SHOW_TOAST,
                        getString(R.string.err_connect_server)).sendToTarget();

                    handler.post(() ->
                    {
                        clock_bg.setEnabled(true);
                        isClick = 0;
                    });
                }

                @Override
                public void onResponse(Call call,Response response) throws IOException
                {
                    String content = response.body().string();
                    Message.obtain(handler, DOWNLOAD_PHOTO, content).sendToTarget();
                }
            });
    }
    private GPSLocationManager gpsLocationManager;




    /** 方法说明：获取地址名
     * 输入参数：lng
     * 输入参数：lat
     * ---------------------------------------------------------------------
     * */
    private void getAddressName(String lng,String lat)
    {
        AddressRequestBean addressRequestBean = new AddressRequestBean();
        addressRequestBean.setLat(Double.valueOf(lat));
        addressRequestBean.setLon(Double.valueOf(lng));
        addressRequestBean.setVer(1);

        Gson gson = new Gson();
        String postStr = gson.toJson(addressRequestBean);

        HashMap<String,String> bodys = new HashMap<>();
        bodys.put("postStr",postStr);
        bodys.put("type","geocode");
        bodys.put("tk",Const.tianKey);
        String url = TextUtil.getUrl("http://api.tianditu.gov.cn/geocoder",bodys);
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        LogUtil.e(TAG, "调用天地图接口获取位置组装好所有参数");
        // One geocode per attempt: both listeners are removed as it is sent, so later fixes and
        // satellite events send no second geocode and position check.
        mLocationManager.removeUpdates(locationListener);
        mLocationManager.removeGpsStatusListener(listener);
        HttpUtil.getClient()
                .newCall(request)
                .enqueue(new Callback()
                {
                    @Override
                    public void onFailure(Call call,IOException e)
                    {
                        LogUtil.e(TAG, "获取地名失败" + e.getMessage());
                        // The failure arrives on an OkHttp thread, so the dialog and unlock are
                        // posted to the handler.
                        handler.post(() ->
                        {
                            showFailDialog(getString(R.string.err_locating));

                            isClick = 0;
                            clock_bg.setEnabled(true);
                        });
                    }

                    @Override
                    public void onResponse(Call call,Response response) throws IOException
                    {
                        LogUtil.e(TAG, "天地图接口返回数据");
                        String content = response.body().string();
                        Message.obtain(handler, GET_ADDRESS_NAME, content).sendToTarget();
                        // Once the geocoder answers, both listeners are removed (again) and the
                        // cached fixes are cleared, so the next attempt starts from empty.
                        mLocationManager.removeUpdates(locationListener);
                        mLocationManager.removeGpsStatusListener(listener);
                        //释放内存
                        gpsLocation = null;
                        netWorkLocation = null;
                        newLocation = null;
                    }
                });
    }

    /**
     * Each picture is written only if non-empty. An empty mask leaves any mask file already on
     * disk as it was.
     */
    private void savePhoto(String base64,String mask)
    {
        if (!TextUtil.isEmpty(base64))
        {
            FileUtil.writeToFile(base64, Const.STANDARD_PHOTO_PATH, false);
        }
        if (!TextUtil.isEmpty(mask))
        {
            FileUtil.writeToFile(mask, Const.MASK_PHOTO_PATH, false);
        }
    }









    /**
     * True only if every listed permission is granted; an empty array gives true.
     */
    private boolean hasPermission(String[] permissions)
    {
        for (String permission : permissions)
        {
            if (ActivityCompat.checkSelfPermission(getActivity(), permission)
                != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }




    //获取定位manager对象
    private static LocationManager mLocationManager;

    private static Location newLocation;//最新的位置信息

    /**
     * Longitude and latitude are kept as strings of doubles; the handler reads them when launching
     * face detection.
     */
    private static String lon;//经度

    private static String lat;//纬度

    /**
     * Counts satellite updates that found no GPS fix. It is static, so it carries across attempts
     * and instances, and it is reset only when it passes 15.
     */
    private static int failCount = 0;
    /**
     * Times of the GPS and network fixes, compared in the satellite listener to pick the newer
     * one.
     */
    private Date gpsFixDate;
    private Date networkFixDate;
    private static Location gpsLocation;
    private static Location netWorkLocation;
    /**
     * Only logged; it doesn't decide which provider gets requested.
     */
    private String bestProvider;


    /**
     * Requests updates from the first provider that exists, in the order GPS, network, passive.
     * minTime 0 and minDistance 0 deliver every update. bestProvider is only logged. If GPS is
     * switched off, or no provider exists, no updates are requested and the attempt ends (with GPS
     * off, the location settings screen is opened).
     */
    private void checkLocation()
    {
        //1.获取位置管理器
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        //2.判断GPS是否开启
        boolean enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!enabled)
        {
            Toast.makeText(getActivity(), "请开启GPS导航...", Toast.LENGTH_SHORT)
                .show();
            Intent intent =
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // Started from the activity, so any result goes to the activity's onActivityResult,
            // not to this fragment.
            getActivity().startActivityForResult(intent, 0);
            hideWaitDialog();
            clock_bg.setEnabled(true);
            isClick = 0;
            return;
        }
        // getBestProvider with true considers only enabled providers; the answer is written to the
        // log.
        bestProvider = mLocationManager.getBestProvider(getCriteria(), true);
        LogUtil.e(TAG, "最好的定位方式" + bestProvider);
        // On the GPS path the satellite listener is also registered and can start the lookup from
        // last-known fixes. On the network and passive paths, only onLocationChanged can start it.
        if (mLocationManager.getProvider(LocationManager.GPS_PROVIDER) != null)
        {
            LogUtil.e(TAG, "GPS定位");

            mLocationManager.addGpsStatusListener(listener);
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f,
                locationListener);

        }
        else if (mLocationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null)
        {
            LogUtil.e(TAG, "基站定位");
            //使用基站定位
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f,
                locationListener);

        }
        else if (mLocationManager.getProvider(LocationManager.PASSIVE_PROVIDER) != null)
        {
            LogUtil.e(TAG, "被动定位");
            mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0.0f,
                locationListener);
        }
        else
        {
            LogUtil.e(TAG, "无法定位");
            Toast.makeText(getActivity(), "无法获取定位信息...", Toast.LENGTH_SHORT).show();
            hideWaitDialog();
            clock_bg.setEnabled(true);
            isClick = 0;
        }
    }

    /** 方法说明：获取最新的地理位置
     * ---------------------------------------------------------------------
     * */
    public static Location getNewLocation()
    {
        if (null == newLocation)
        {
            Log.e(TAG, "setLocationData: 获取当前位置信息为空");
        }
        return newLocation;
    }



    /**
     * Feeds only getBestProvider, whose result is logged.
     */
    private static Criteria getCriteria()
    {
        Criteria criteria = new Criteria();
        //设置精度要求
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        //设置是否要求速度
        criteria.setSpeedRequired(false);
        //设置是否允许运营商收费
        criteria.setCostAllowed(true);
        //设置是否需要方位信息
        criteria.setBearingRequired(false);
        //设置是否需要海拔信息
        criteria.setAltitudeRequired(false);
        //设置对电源的需求
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }

    /**
     * A fix delivered here starts the geocode. getAddressName removes this listener and the
     * satellite-status one, so one attempt sends one geocode and position check.
     */
    LocationListener locationListener = new LocationListener()
    {
        @Override
        public void onLocationChanged(Location location)
        {
            LogUtil.e(TAG, "onLocationChanged");
            //当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
            //获取位置信息(经度、纬度、高度、方向、速度等)
            newLocation = location;
            if (location != null)
            {
                double longitude = location.getLongitude();
                double latitude = location.getLatitude();
                lon = String.valueOf(longitude);
                lat = String.valueOf(latitude);
                if (TextUtils.isEmpty(String.valueOf(longitude)) || TextUtils.isEmpty(String
                    .valueOf(latitude)))
                {
                    handler.sendEmptyMessage(GET_LOCATION_FAIL);
                }
                else
                {
                    // Coordinates are passed longitude first, matching getAddressName's parameter
                    // order.
                    getAddressName(String.valueOf(longitude), String.valueOf(latitude));
                    Log.e(TAG, "时间：" + location.getTime());
                    Log.e(TAG, "经度：" + location.getLongitude());
                    Log.e(TAG, "纬度：" + location.getLatitude());
                    Log.e(TAG, "海拔：" + location.getAltitude());
                }
            }
        }

        @Override
        public void onStatusChanged(String provider,int status,Bundle bundle)
        {
            LogUtil.e(TAG, "onStatusChanged");
            //位置状态改变时触发此函数，这里的status有三种状态，如下
            switch (status)
            {
                case LocationProvider.OUT_OF_SERVICE:
                    //GPS服务区外状态
                    Log.e(TAG, "当前GPS状态为服务区外状态");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    //暂停服务状态
                    Log.e(TAG, "当前GPS状态为暂停服务状态");
                    break;
                case LocationProvider.AVAILABLE:
                    //可见状态
                    Log.e(TAG, "当前GPS状态为可见状态");
                    break;
            }
        }

        // Called for whichever provider becomes enabled, not only GPS; its last-known fix is
        // stored in gpsLocation.
        @Override
        public void onProviderEnabled(String provider)
        {
            //provider可用时，先获取一次最新数据
            gpsLocation = mLocationManager.getLastKnownLocation(provider);
            Log.e(TAG, "onProviderEnabled----" + provider);
        }

        @Override
        public void onProviderDisabled(String provider)
        {
            //provider被禁用时，清空位置信息
            gpsLocation = null;
            newLocation = null;
            Log.e(TAG, "onProviderDisabled---" + provider);
        }
    };


    /**
     * On each satellite status event it reads the last-known GPS fix. With no fix it counts a
     * miss, and the 16th miss since the last reset sends GET_LOCATION_FAIL. With a fix it compares
     * that fix's time with the last-known network fix and uses the newer coordinates for the
     * address lookup.
     */
    GpsStatus.Listener listener = new GpsStatus.Listener()
    {
        @Override
        public void onGpsStatusChanged(int event)
        {
            switch (event)
            {
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    Log.e(TAG, "第一次定位");
                    break;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    Log.e(TAG, "卫星状态改变");
                    //获取当前状态
                    GpsStatus gpsStatus = mLocationManager.getGpsStatus(null);
                    //获取卫星颗数的默认最大值
                    int maxSatellites = gpsStatus.getMaxSatellites();
                    //创建一个迭代器保存所有卫星
                    Iterator<GpsSatellite> iters = gpsStatus.getSatellites()
                        .iterator();
                    // The satellite count is only logged.
                    int count = 0;
                    while (iters.hasNext() && count <= maxSatellites)
                    {
                        iters.next();
                        count++;
                    }
                    Log.e(TAG, "搜索到：" + count + "颗卫星---bestProvider----"+bestProvider);
                    newLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    Location newLocationTemp = getNewLocation();
                    if(newLocationTemp==null)
                    {
                        failCount ++;
                        Log.e(TAG,"采取被动定位都无法获取定位");
                        if(failCount>15)
                        {
                            failCount = 0;
                            handler.sendEmptyMessage(GET_LOCATION_FAIL);
                        }
                        return;
                    }
                    // gpsFixDate is always set at this point. So if a network fix exists, the two
                    // times are compared; if not, the GPS coordinates are used.
                    gpsFixDate = new Date(newLocationTemp.getTime());
                    Log.e(TAG, "gps_new经度"+newLocationTemp.getLongitude()
                            +"纬度"+newLocationTemp.getLatitude()+"时间"+ AppUtil.longToString(newLocationTemp.getTime(),"yyyy-MM-dd HH:mm:ss"));
                    networkFixDate = null;
                    netWorkLocation = mLocationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if(netWorkLocation!=null)
                    {
                        networkFixDate = new Date(netWorkLocation.getTime());
                        Log.e(TAG, "网络经度"+netWorkLocation.getLongitude()
                                +"纬度"+netWorkLocation.getLatitude()+"时间"+AppUtil.longToString(netWorkLocation.getTime(),"yyyy-MM-dd HH:mm:ss"));
                    }
                    //比较两个
                    if(gpsFixDate!=null&&networkFixDate!=null)
                    {
                        // Example: a GPS fix at 10:00:05 and a network fix at 10:00:10 give a
                        // negative result, so the network coordinates are used; equal times keep
                        // GPS.
                        int num = gpsFixDate.compareTo(networkFixDate);
                        if(num>=0)
                        {
                            lon = String.valueOf(newLocationTemp.getLongitude());
                            lat = String.valueOf(newLocationTemp.getLatitude());
                            Log.e(TAG, "比较完用gps坐标");
                        }
                        else
                        {
                            lon = String.valueOf(netWorkLocation.getLongitude());
                            lat = String.valueOf(netWorkLocation.getLatitude());
                            Log.e(TAG, "比较完用网络坐标");
                        }
                        if (TextUtils.isEmpty(lon) || TextUtils.isEmpty(lat))
                        {
                            handler.sendEmptyMessage(GET_LOCATION_FAIL);
                            return;
                        }
                        else
                        {
                            getAddressName(lon, lat);
                        }
                    }
                    if(gpsFixDate==null&&networkFixDate!=null)
                    {
                        if(netWorkLocation!=null)
                        {
                            lon = String.valueOf(netWorkLocation.getLongitude());
                            lat = String.valueOf(netWorkLocation.getLatitude());
                        }
                        Log.e(TAG, "用网络坐标");
                        if (TextUtils.isEmpty(lon) || TextUtils.isEmpty(lat))
                        {
                            handler.sendEmptyMessage(GET_LOCATION_FAIL);
                            return;
                        }
                        else
                        {
                            getAddressName(lon, lat);
                        }
                    }
                    if(networkFixDate==null&&gpsFixDate!=null)
                    {
                        if(newLocationTemp!=null)
                        {
                            lon = String.valueOf(newLocationTemp.getLongitude());
                            lat = String.valueOf(newLocationTemp.getLatitude());
                            Log.e(TAG, "最终gps定位时间"+ AppUtil.longToString(newLocationTemp.getTime(),"yyyy-MM-dd HH:mm:ss"));
                        }
                        if (TextUtils.isEmpty(lon) || TextUtils.isEmpty(lat))
                        {
                            handler.sendEmptyMessage(GET_LOCATION_FAIL);
                            return;
                        }
                        else
                        {
                            getAddressName(lon, lat);
                        }
                    }

                    // Location updates stop after one pass through the comparison. The status
                    // listener was removed by getAddressName, or GET_LOCATION_FAIL removes it.
                    mLocationManager.removeUpdates(locationListener);
                    break;

                case GpsStatus.GPS_EVENT_STARTED:
                    Log.e(TAG, "定位启动");
                    break;
                case GpsStatus.GPS_EVENT_STOPPED:
                    Log.e(TAG, "定位结束");
                    break;
            }
        }
    };

    /**
     * 判断是否有GPS模块
     */
    public boolean hasGPSDevice(Context context)
    {
        final LocationManager mgr =
            (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (mgr == null)
            return false;
        final List<String> providers = mgr.getAllProviders();
        if (providers == null)
            return false;
        return providers.contains(LocationManager.GPS_PROVIDER);
    }


    /**
     * 方法说明：检查位置
     * 输入参数：gps
     * 输入参数：lat
     * 输入参数：lng
     * ---------------------------------------------------------------------
     */
    private void checkLocation(String gps,String lat,String lng)
    {
        String token = HWFaceCommonUtil.shareGet("HWFACE_LOGIN_TOKEN");
        String time =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String url = TextUtil.getUrl("/manage/m/checkLocation.do");
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("gps", gps);
        builder.add("lat", lat);
        builder.add("lng", lng);
        builder.add("token", token);
        builder.add("time", time);
        Request request = new Request.Builder().url(url)
            .post(builder.build())
            .build();
        HttpUtil.getClient()
            .newCall(request)
            .enqueue(new Callback()
            {
                @Override
                public void onFailure(Call call,IOException e)
                {
                    LogUtil.e(TAG, "checkLocation异常" + e.getMessage());
                    handler.sendEmptyMessage(CHECK_LOCATION_FAIL);
                    // Set from the OkHttp thread. The handler case reached through the message
                    // above resets it again, together with clock_bg.
                    isClick = 0;
                }

                @Override
                public void onResponse(Call call,Response response) throws IOException
                {
                    String content = response.body().string();
                    Log.e(TAG, "content:" + content);
                    Message.obtain(handler, CHECK_LOCATION_SUCCESS, content)
                        .sendToTarget();
                }
            });
    }



    /**
     * Sends the push registration ID with the login token and the device type "android". It does
     * nothing when the URL comes back empty, and the server's reply is ignored.
     */
    private void registerJiguang()
    {
        String token = HWFaceCommonUtil.shareGet("HWFACE_LOGIN_TOKEN");
        String url = TextUtil.getUrl("/manage/m/registerJiguang.do");
        if (TextUtil.isEmpty(url))
        {
            return;
        }
        Log.e("JPushReceiver", JPushInterface.getRegistrationID(getActivity()));
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("token", token);
        builder.add("deviceType", "android");
        builder.add("registrationId",JPushInterface.getRegistrationID(
                getActivity()));
        Request request = new Request.Builder().url(url)
                .post(builder.build())
                .build();
        HttpUtil.getClient()
                .newCall(request)
                .enqueue(new Callback()
                {
                    @Override
                    public void onFailure(Call call,IOException e)
                    {
                        Log.d("JPushReceiver","请检查网咯是否正常");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException
                    {

                    }
                });
    }
}
