/*
 * Hosts one AgentWeb WebView that loads a fixed home page and links it to native features:
 * location, live weather, image picking and an update check. onCreate restores saved cookies
 * before the page loads, registers a JavaScript object, starts the HTTP update check, and sets up
 * a one-shot AMap location client after asking for location permissions. Location, weather and
 * multi-image results go back to the page as javascript: URLs loaded through AgentWeb's loader.
 * Single-image picks complete the pending file-chooser callback instead. Permission subscriptions
 * are collected in a CompositeDisposable that onDestroy disposes, and onDestroy also saves the
 * current cookies for the next launch.
 */
package com.torbefen.track.expert;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLive;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.just.agentweb.AgentWeb;
import com.lcw.library.imagepicker.ImagePicker;
import com.lcw.library.imagepicker.utils.ImageLoader;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.socialize.UMShareAPI;
import com.torbefen.track.expert.glide.GlideApp;
import com.torbefen.track.expert.util.AppInnerDownLoder;
import com.torbefen.track.expert.util.AppUtils;
import com.torbefen.track.expert.util.HttpUtil;
import com.torbefen.track.expert.util.RWebChomeClient;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnCompressListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共WebView
 */
public class MainActivity extends AppCompatActivity implements RWebChomeClient.OpenFileChooserCallBack, WeatherSearch.OnWeatherSearchListener {
    /**
     * Holds each permission subscription made through addDisposable; it is created lazily on the
     * first request and disposed in onDestroy.
     */
    CompositeDisposable mCompositeDisposable;
    private AgentWeb mAgentWeb;
    private WebView mWebView;
    LinearLayout llWrapper;

    //========权限申请=========//
    RxPermissions rxPermissions;

    /**
     * Requested before the image picker opens; the camera is needed because the picker is started
     * with showCamera(true).
     */
    public static final String[] ChooseImgPermissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,};
    //=======选择图片调用参数=======//
    private static final int REQUEST_CODE_CHOOSE_ONE = 1501;
    /**
     * Request codes passed to ImagePicker.start and matched in onActivityResult; ONE completes the
     * WebView file chooser, MULTI feeds the page's loadimage function.
     */
    private static final int REQUEST_CODE_CHOOSE_MULTI = 1502;
    ImagePicker imagePicker;

    /**
     * Pending file-chooser callbacks for the single-Uri API and the Uri-array API;
     * onReceiveChooseImg answers whichever is set and then clears it, so each callback gets one
     * answer.
     */
    private ValueCallback<Uri> mUploadMsg;
    private ValueCallback<Uri[]> mUploadMsg5Plus;

    /**
     * urlo is both the page that is loaded and the source of the cookie domain; urlupdate returns
     * the JSON whose data.appVersion is compared with the installed versionCode.
     */
    String urlo="http://app.example:37555/h5pages/homePage.html";
    String urlupdate="http://203.0.113.10:44557/api/v1/app/update";
    String permissionChooseImg = "请开启选择图片需要的相应权限";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        llWrapper = findViewById(R.id.ll_wrapper);
        // Hands the Application to the AppUtils singleton, which the toasts and loading dialogs in
        // this class go through.
        AppUtils.self().setApplication(getApplication());//吐司使用
        String url;
        // Both branches end with urlo, so the url extra is read but the loaded page is always
        // urlo.
        if (getIntent() == null || getIntent().getExtras() == null) {
            url=urlo;
        }else {
            url = getIntent().getExtras().getString("url");
            url=urlo;
        }
        try {

            // Cookies must be in CookieManager before the first loadUrl, so that the home page
            // request carries the session that onDestroy saved.
            setCookies(urlo);
            // The builder starts on about:blank; the JS object and settings are applied before
            // urlo is loaded below, so the page can use them from its first script.
            mAgentWeb = AgentWeb.with(this)//传入Activity
                    .setAgentWebParent(llWrapper, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                    .useDefaultIndicator()
                    .setWebViewClient(new RWebViewClient())//自定义WebViewClient
                    .setWebChromeClient(new RWebChomeClient(this))//自定义WebChromeClient
                    .createAgentWeb()
                    .ready()
                    .go("about:blank");

            //自定义js调用
            mAgentWeb.getJsInterfaceHolder().addJavaObject("appp", new HTMLInterface(this, mAgentWeb));

            mAgentWeb.getAgentWebSettings().getWebSettings().setAppCacheEnabled(false);
            mWebView = mAgentWeb.getWebCreator().getWebView();
            mWebView.loadUrl(urlo);
        } catch (Throwable e) {
        }
        HttpUtil.get(urlupdate, new HttpUtil.Back() {
            @Override
            public void call(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Expected shape is {"result":"success","data":{appId, appVersion,
                    // versionName, title, content, isCompel, url}}; a missing key throws
                    // JSONException, which the catch below prints, and then no prompt appears.
                    if (jsonObject.getString("result").equals("success")) {
                        //成功
                        final JSONObject dataObject = jsonObject.getJSONObject("data");
                        int appId = dataObject.getInt("appId");
                        final int appVersion = dataObject.getInt("appVersion");
                        String versionName = dataObject.getString("versionName");
                        final String title = dataObject.getString("title");
                        final String content = dataObject.getString("content");
                        final boolean isCompel = dataObject.getBoolean("isCompel");
                        final String url = dataObject.getString("url");
                        //先判断是否是最新版本
                        PackageManager packageManager = getApplication().getPackageManager();
                        PackageInfo packInfo = packageManager.getPackageInfo(getApplication().getPackageName(), 0);
                        int lastVersion = packInfo.versionCode;
                        //提醒更新
                        if (lastVersion < appVersion) {
                            // The dialog and toast are posted with runOnUiThread, so they are
                            // never built on the HttpUtil callback's thread.
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isCompel) {
                                        forceUpdate(MainActivity.this, title, url, content);
                                    } else {
                                        AppUtils.self().showToast("g");
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The field initializer sets locationOption to null, so this block runs on each onCreate.
        // The options ask for one latest fix with an address, and the address's district is needed
        // later by getWeather.
        if (locationOption == null) {
            locationOption = new AMapLocationClientOption();
            //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationOption.setGpsFirst(false);
            locationOption.setHttpTimeOut(30000);
            locationOption.setInterval(2000);
            locationOption.setNeedAddress(true);
            locationOption.setOnceLocation(true);
            locationOption.setOnceLocationLatest(true);
            AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
            locationOption.setSensorEnable(false);
            locationOption.setWifiScan(true);
            locationOption.setLocationCacheEnable(true);
            locationOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);

            locationClient = new AMapLocationClient(this);
            locationClient.setLocationOption(locationOption);

            // 设置定位监听
            locationClient.setLocationListener(locationListener);
        }

    // The permission result only shows a toast on refusal; locating itself begins only when
    // startLocation is called.
    checkPermissions(new DisposableObserver<Boolean>() {
        @Override
        public void onNext(Boolean value) {
            if (!value) {
                //用户操作是否允许权限
                AppUtils.self().showToast("请授权定位权限");
            }
        }

        @Override
        public void onError(Throwable e) {
            AppUtils.self().showToast("权限获取出错");
        }

        @Override
        public void onComplete() {
        }
    }, MainActivity.locationPermissions);
}

    /**
     * A non-cancelable dialog whose only button starts the APK download through AppInnerDownLoder,
     * so the user cannot dismiss it without updating.
     */
    private void forceUpdate(Context context, String title, final String downUrl, String content) {
        AlertDialog.Builder updateDialog = new AlertDialog.Builder(context);
        updateDialog.setTitle(title);
        updateDialog.setMessage(content);

        // 点击更新时调用
        updateDialog.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AppInnerDownLoder.downLoadApk(MainActivity.this, downUrl);
            }
        }).setCancelable(false).create().show();
    }

    @Override
    public void onBackPressed() {
        // Pages whose URL ends in /login or /plantManagement.html act as roots: Back leaves the
        // Activity there even when the WebView has history.
        if (mWebView.canGoBack()) {
            if (mWebView.getUrl().endsWith("/login") || mWebView.getUrl().endsWith("/plantManagement.html")) {
                super.onBackPressed();
            } else {
                mWebView.goBack();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        // Forwards the Activity lifecycle to AgentWeb so the WebView pauses and resumes along with
        // the screen.
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();

    }

    @Override
    protected void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        mAgentWeb.getWebLifeCycle().onDestroy();
        locationClient.onDestroy();
        mCompositeDisposable.dispose();
        super.onDestroy();
        // Reads the cookies for urlo's host and stores them under "cookies" in the "cookie"
        // preferences, where setCookies reads them on the next launch; commit writes
        // synchronously.
        String CookieStr = CookieManager.getInstance().getCookie(getDomain(urlo));
        SharedPreferences sp = getSharedPreferences("cookie", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("cookies", CookieStr);
        editor.commit();
    }


    /**
     * Both chooser entry points use the single-pick flow whatever the acceptType; the answer
     * arrives through REQUEST_CODE_CHOOSE_ONE and onReceiveChooseImg.
     */
    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        mUploadMsg = uploadMsg;
        chooseImg(false, 1);
    }

    @Override
    public void showFileChooserCallBack(ValueCallback<Uri[]> uploadMsg) {
        mUploadMsg5Plus = uploadMsg;
        chooseImg(false, 1);
    }

    public void addDisposable(Disposable disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    /**
     * RxPermissions emits one Boolean, which is true only when every listed permission is granted;
     * the subscription is tracked so onDestroy can dispose it.
     */
    public void checkPermissions(DisposableObserver<Boolean> disposableObserver, String... permissions) {
        if (rxPermissions == null) {
            rxPermissions = new RxPermissions(getActivity());
        }
        addDisposable(rxPermissions.request(permissions)
                .subscribeWith(disposableObserver));
    }

    //选择图片
    private void chooseImg(final boolean multiMode, final int maxCount) {
        //开启多媒体
        checkPermissions(new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean value) {
                // On refusal or error the pending chooser callback is still answered with null, so
                // the WebView can open a chooser again.
                if (value) {
                    if (!multiMode)
                        ImagePicker.getInstance().setTitle("请选择图片").showCamera(true).showImage(true).showVideo(false).setMaxCount(1)
                                .setImageLoader(new GlideImageLoader()).start(MainActivity.this, REQUEST_CODE_CHOOSE_ONE);
                    else
                        ImagePicker.getInstance().setTitle("请选择图片").showCamera(true).showImage(true).showVideo(false).setMaxCount(maxCount)
                                .setImageLoader(new GlideImageLoader()).start(MainActivity.this, REQUEST_CODE_CHOOSE_MULTI);
                } else {
                    AppUtils.self().showToast(permissionChooseImg);
                    onReceiveChooseImg(null);
                }
            }

            @Override
            public void onError(Throwable e) {
                AppUtils.self().showToast("权限获取出错");
                onReceiveChooseImg(null);
            }

            @Override
            public void onComplete() {
            }
        }, ChooseImgPermissions);
    }

    /**
     * State shared by the multi-image flow: jsonArray collects Base64 strings and count tracks
     * finished compressions until it equals the number of images selected.
     */
    List<File> files;
    JSONArray jsonArray;
    int count = 0;

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // A null data means nothing came back from the picker; for the two picker codes the
        // chooser callback is then answered with null.
        if (data != null) {
            try {
                switch (requestCode) {
                    case REQUEST_CODE_CHOOSE_ONE:
                        List<String> imagePaths = data.getStringArrayListExtra("selectItems");
                        if (imagePaths == null || imagePaths.size() <= 0) {
                            AppUtils.self().showToast("没有选择图片");
                            onReceiveChooseImg(null);
                        } else {
                            AppUtils.self().hideLoading();
                            onReceiveChooseImg(Uri.fromFile(new File(imagePaths.get(0))));
                        }
                        break;
                    case REQUEST_CODE_CHOOSE_MULTI:
                        final List<String> imagePaths1 = data.getStringArrayListExtra("selectItems");
                        if (imagePaths1 == null || imagePaths1.size() <= 0) {
                            AppUtils.self().showToast("没有选择图片");
                            onReceiveChooseImg(null);
                        } else {
                            AppUtils.self().hideLoading();
                            // Reset for each batch; every compression callback calls lubanSucce,
                            // which appends to jsonArray and counts until count reaches the
                            // selection size.
                            jsonArray = new JSONArray();
                            count = 0;
                            files = new ArrayList<>(imagePaths1.size());
                            for (int i = 0; i < imagePaths1.size(); i++) {
                                /**
                                 * 照相功能图片自动压缩
                                 */
                                File file = new File(imagePaths1.get(i));
                                // Compressions finish independently, so Base64 strings enter
                                // jsonArray in completion order, which may differ from the
                                // selection order.
                                Luban.compress(MainActivity.this.getActivity(), file)
                                        .putGear(3)
                                        .launch(new OnCompressListener() {
                                            @Override
                                            public void onStart() {
                                                // 压缩开始前调用，可以在方法内启动 loading UI
                                                //启动加载框
                                                AppUtils.self().showLoading(getActivity(), true);
                                            }

                                            @Override
                                            public void onSuccess(File file) {
                                                // 压缩成功后调用，返回压缩后的图片文件
                                                //压缩成功
                                                AppUtils.self().hideLoading();
                                                try {
                                                    lubanSucce(file, imagePaths1.size());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                AppUtils.self().hideLoading();
                                                // The null chooser answer clears any pending
                                                // callback, and lubanSucce(null) fails inside its
                                                // try but still raises count, so loadimage still
                                                // fires once every image has been handled.
                                                onReceiveChooseImg(null);
                                                lubanSucce(null, imagePaths1.size());
                                                // 当压缩过程出现问题时调用
                                                AppUtils.self().showToast("图片压缩出错，选择的图片可能过大");
                                            }
                                        });
                            }

                        }
                        break;
                }
            } catch (Exception e) {
                onReceiveChooseImg(null);
            }
        } else if (requestCode == REQUEST_CODE_CHOOSE_ONE || requestCode == REQUEST_CODE_CHOOSE_MULTI) {
            AppUtils.self().showToast("没有选择图片");
            onReceiveChooseImg(null);
        }
        // Every result, including the picker codes, is also passed to super and to UMShareAPI so
        // that share callbacks arrive too.
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

    }

    /**
     * The single-Uri API receives the Uri or null, and the array API receives a one-element array
     * or null, where null means cancelled; clearing the field after each answer stops a second
     * call.
     */
    private void onReceiveChooseImg(Uri uri) {
        if (mUploadMsg != null) {
            mUploadMsg.onReceiveValue(uri);
            mUploadMsg = null;
        } else if (mUploadMsg5Plus != null) {
            if (uri == null) {
                mUploadMsg5Plus.onReceiveValue(null);
            } else {
                mUploadMsg5Plus.onReceiveValue(new Uri[]{uri});
            }
                mUploadMsg5Plus = null;
        }
    }

    /**
     * Image loader for the picker's grid and preview; both load local files through Glide and show
     * the placeholder while loading, on error and for a null model.
     */
    public static class GlideImageLoader implements ImageLoader {

        @Override
        public void loadImage(ImageView imageView, String imagePath) {
            GlideApp.with(imageView.getContext())
                    .load(Uri.fromFile(new File(imagePath)))
                    .placeholder(R.mipmap.img_placeholder)
                    .error(R.mipmap.img_placeholder)
                    .fallback(R.mipmap.img_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }

        @Override
        public void loadPreImage(ImageView imageView, String imagePath) {
            GlideApp.with(imageView.getContext())
                    .load(Uri.fromFile(new File(imagePath)))
                    .placeholder(R.mipmap.img_placeholder)
                    .error(R.mipmap.img_placeholder)
                    .fallback(R.mipmap.img_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }

        @Override
        public void clearMemoryCache() {
            //这里是清除缓存的方法,根据需要自己实现
        }
    }


    /**
     * Created in onCreate, started by startLocation and destroyed in onDestroy.
     */
    private AMapLocationClient locationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption locationOption = null;
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            //异步获取定位结果
            if (location != null) {
                StringBuffer sb = new StringBuffer();
                JSONObject result = new JSONObject();

                try {
                    // Error code 0 means success: position, address and time go into result, and
                    // the district starts a live-weather query whose answer reaches the page later
                    // through weather(). Otherwise only the error code, info and detail are sent.
                    if (location.getErrorCode() == 0) {
                        result.put("errorCode", location.getErrorCode());
                        result.put("locationType", location.getLocationType());
                        result.put("longitude", location.getLongitude());
                        result.put("latitude", location.getLatitude());
                        result.put("accuracy", location.getAccuracy());
                        result.put("provider", location.getProvider());
                        result.put("speed", location.getSpeed());
                        result.put("bearing", location.getBearing());

                        result.put("satellites", location.getSatellites());

                        result.put("country", location.getCountry());
                        result.put("province", location.getProvince());
                        result.put("city", location.getCity());
                        result.put("cityCode", location.getCityCode());
                        result.put("district", location.getDistrict());
                        result.put("adCode", location.getAdCode());
                        result.put("poiName", location.getPoiName());
                        result.put("time", location.getTime());
                        getWeather(location.getDistrict());
                    } else {
                        //定位失败
                        result.put("errorCode", location.getErrorCode());
                        result.put("errorInfo", location.getErrorInfo());
                        result.put("locationDetail", location.getLocationDetail());
                    }
                    // The JSON sits inside a single-quoted JS string, so backslashes are doubled
                    // first and quotes are escaped after; reversing the order would double the
                    // backslashes added for quotes. Example: O'Hare becomes O\'Hare inside
                    // alocation('...').
                    String url = String.format("javascript:alocation('%s')", result.toString().replace("\\", "\\\\").replace("'", "\\'"));
                    mAgentWeb.getUrlLoader().loadUrl(url);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };

    @Override
    public void onWeatherLiveSearched(LocalWeatherLiveResult localWeatherLiveResult, int i) {
        // Non-success codes and empty results are dropped without telling the page.
        if (i == AMapException.CODE_AMAP_SUCCESS) {
            if (localWeatherLiveResult != null && localWeatherLiveResult.getLiveResult() != null) {
                LocalWeatherLive weatherlive = localWeatherLiveResult.getLiveResult();
                JSONObject result = new JSONObject();
                try {
                    result.put("temperature", weatherlive.getTemperature());
                    result.put("weather", weatherlive.getWeather());
                    result.put("windDirection", weatherlive.getWindDirection());
                    result.put("windPower", weatherlive.getWindPower());
                    result.put("humidity", weatherlive.getHumidity());
                    result.put("reportTime", weatherlive.getReportTime());

                    // The page receives the weather JSON as the single string argument of its
                    // weather function.
                    String url = String.format("javascript:weather('%s')", result.toString());
                    mAgentWeb.getUrlLoader().loadUrl(url);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Never triggered, because getWeather only requests WEATHER_TYPE_LIVE; the method exists to
     * satisfy the listener interface.
     */
    @Override
    public void onWeatherForecastSearched(LocalWeatherForecastResult localWeatherForecastResult, int i) {

    }


    /**
     * onCreate must have run first so that locationClient exists; each result goes to
     * locationListener and from there to the page's alocation.
     */
    public void startLocation() {
        //启动定位
        locationClient.startLocation();
    }


    /**
     * userInfo is placed as-is between single quotes, so callers must pass text that is valid
     * inside a JS string literal.
     */
    public void callJs(final String userInfo) {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String url = String.format("javascript:getUserInfo('%s')", userInfo);
                mAgentWeb.getUrlLoader().loadUrl(url);
            }
        });
    }


    /**
     * The district name from the location fix is used as the city for a live-weather query; the
     * result returns through onWeatherLiveSearched.
     */
    void getWeather(String district) {
        //天气预报
        WeatherSearchQuery mquery = new WeatherSearchQuery(district, WeatherSearchQuery.WEATHER_TYPE_LIVE);//检索参数为城市和天气类型，实时天气为1、天气预报为2
        WeatherSearch mweathersearch = new WeatherSearch(this);
        mweathersearch.setOnWeatherSearchListener(this);
        mweathersearch.setQuery(mquery);
        mweathersearch.searchWeatherAsyn(); //异步搜索
    }

    //选择图片
    public void chooseMulti(int maxPic) {
        // Multi-select entry point; the compressed images reach the page as a Base64 JSON array
        // through loadimage.
        chooseImg(true, maxPic);
    }

    private String getDomain(String url) {
        url = url.replace("http://", "").replace("https://", "");
        if (url.contains("/")) {
            url = url.substring(0, url.indexOf('/'));
        }
        return url;
    }

    /**
     * 设置cookies
     */
    public void setCookies(String url) {
        //把onDestroy中保存的cookies写回CookieManager
        Map<String, String> cookiemap = new HashMap<>();
        SharedPreferences sp = getSharedPreferences("cookie", MODE_PRIVATE);
        // The stored string has CookieManager's "a=1; b=2" form; splitting on ';' gives "a=1" and
        // " b=2", and each piece is rebuilt around its first '=' and set again for the url's
        // domain.
        String cookie = sp.getString("cookies", "");
        if (!TextUtils.isEmpty(cookie)) {
            String[] co = cookie.split(";");
            for (int i = 0; i < co.length; i++) {
                int index = co[i].indexOf("=");
                String c = co[i].substring(0, index) + "=" + co[i].substring(index + 1);
                Log.i("cookie", c);
                CookieManager.getInstance().setCookie(getDomain(url), c);
            }
        }
    }

    /**
     * 进行Base64编码
     */
    public static String encodeBase64File(final File file) throws Exception {
        FileInputStream inputFile = new FileInputStream(file);
        // Reads the whole file into an array sized by its length with one read call, then encodes
        // it; both Base64 branches produce standard unwrapped Base64.
        byte[] byteArray = new byte[(int) file.length()];
        inputFile.read(byteArray);
        inputFile.close();
        //系统版本O以上才有此方法
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return Base64.getEncoder().encodeToString(byteArray);
        } else {
            return android.util.Base64.encodeToString(byteArray, android.util.Base64.NO_WRAP);
        }
    }


    /**
     * Called once per compressed image, including failures, where a null file makes encoding throw
     * inside the try. Example: with total 3, the third call sends all collected strings to
     * loadimage as one JSON array.
     */
    void lubanSucce(File file, int total) {
        try {
            //创建base64
            String newBase64 = encodeBase64File(file);
            jsonArray.put(newBase64);
        } catch (Exception e) {
            e.printStackTrace();
        }
        count++;
        if (count == total) {
            String js = String.format("javascript:loadimage('%s')", jsonArray.toString());
            Log.i("------", js);
            mAgentWeb.getUrlLoader().loadUrl(js);
        }
    }

    /**
     * 获取activity实例
     */
    public Activity getActivity() {
        // Gives the Activity as the context for RxPermissions, Luban and the loading dialog.
        return MainActivity.this;
    }

}
