/*
 * Shows a target place on a map and hands driving directions to an installed third-party map app.
 * The intent extras supply a name, an address, a distance text, and the latitude and longitude as
 * strings. initView parses the coordinates to place a marker and centre the camera, while the
 * map's location layer keeps currentLoaction updated for the recentre button. The navigation
 * button opens a bottom dialog, and each entry checks that its app's package is installed before
 * building a route URI for that app. The MapView is kept in step with the activity by forwarding
 * the create, resume, pause, save and destroy callbacks to it.
 */
package com.telvefen.lawyerclient.activity.map;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Poi;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.telvefen.lawyerclient.R;
import com.quadevan.libary.base.activity.BaseActivity;
import com.quadevan.libary.base.dialog.QyDialog;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.view.BaseTitleBar;

import java.net.URISyntaxException;
import java.util.List;

public class NavigationActivity extends BaseActivity implements View.OnClickListener, AMap.OnMyLocationChangeListener,GeocodeSearch.OnGeocodeSearchListener {

    private MapView mMapView;
    private AMap aMap;
    /**
     * Null until the first location callback. The recentre button does nothing while it is null.
     */
    private LatLng currentLoaction;
    private UiSettings mUiSettings;
    private TextView daohang_but;
    private GeocodeSearch geocodeSearch;
    private Marker marker = null;
    private QyDialog dialog;
    private BaseTitleBar title_bar;
    private ImageView img_current;
    private String cityName;
    private String addres;
    /**
     * The coordinates stay as the strings received in the intent and are parsed with
     * Double.parseDouble at each use. They must be present and numeric, or parsing throws.
     */
    private String lat,lon;
    private TextView tv_lvsuo_name,tv_addres,tv_juli;
    /**
     * Free text from the intent, shown as it is in tv_juli.
     */
    private String lvsuoweizhi;

    @Override
    public int findViewByLayout() {
        return R.layout.activity_navigation;
    }

    @Override
    public void initView() {
        super.initView();
        cityName=getIntent().getStringExtra("cityName");
        addres=getIntent().getStringExtra("addres");
        lat=getIntent().getStringExtra("lat");
        lon=getIntent().getStringExtra("lon");
        lvsuoweizhi=getIntent().getStringExtra("lvsuoweizhi");
        img_current=findViewById(R.id.img_current);
        title_bar=findViewById(R.id.title_bar);
        title_bar.setTitle("地理定位");
        setStateColor(true);
        setSwipeBackEnable(false);
        tv_juli=findViewById(R.id.tv_juli);
        title_bar.setTitleColor(Color.BLACK);
        setImmerseLayout(title_bar.layout_title);
        title_bar.setLeftImageResource(R.drawable.back);
        title_bar.setLeftLayoutVisibility(View.VISIBLE);
        mMapView = findViewById(R.id.map);
        aMap = mMapView.getMap();
        mUiSettings = aMap.getUiSettings();
        mUiSettings.setCompassEnabled(false);
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setMyLocationButtonEnabled(false);
        // Negative margins push the map logo past the left and bottom edges of the view.
        mUiSettings.setLogoLeftMargin(-200);
        mUiSettings.setLogoBottomMargin(-200);
        mUiSettings.setRotateGesturesEnabled(false);
        // The location layer is switched off here and switched on again in initMap once the custom
        // style has been set.
        aMap.setMyLocationEnabled(false);
        aMap.animateCamera(CameraUpdateFactory.zoomTo(15), 1000, null);
        // Must run after aMap is assigned above. It reads lat and lon, which are taken from the
        // intent at the top of this method.
        initMap();
        daohang_but = findViewById(R.id.daohang_but);
        geocodeSearch = new GeocodeSearch(this);
        dialog = new QyDialog(NavigationActivity.this, R.layout.daohang_dialog, R.style.dialog);
        tv_lvsuo_name = findViewById(R.id.tv_lvsuo_name);
        tv_addres = findViewById(R.id.tv_addres);
        // A missing or empty name, or distance text, is shown as blank.
        tv_lvsuo_name.setText(TextUtils.isEmpty(cityName)?"":cityName);
        tv_juli.setText(TextUtils.isEmpty(lvsuoweizhi)?"":lvsuoweizhi);
        tv_addres.setText(addres);
    }


    private void initMap() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类myLocationStyle.
        myLocationStyle.strokeColor(Color.TRANSPARENT);//设置定位蓝点精度圆圈的边框颜色的方法。
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);//设置定位蓝点精度圆圈的填充颜色的方法。
        myLocationStyle.strokeWidth(0);//设置定位蓝点精度圆圈的边框宽度的方法。
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);//只定位一次。
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.setOnMyLocationChangeListener(this);
        // Both the marker and the camera use the intent's coordinates. The camera is placed at
        // zoom 17 with no tilt and no bearing.
        marker = aMap.addMarker(CreateMarker(Double.parseDouble(lat),Double.parseDouble(lon)));
        CameraUpdate mCameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Double.parseDouble(lat),Double.parseDouble(lon)), 17, 0, 0));
        aMap.moveCamera(mCameraUpdate);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mMapView is assigned only in initView, so this forwarding depends on initView having run
        // before this line.
        mMapView.onCreate(savedInstanceState);
    }

    @Override
    public void addListener() {
        super.addListener();
        title_bar.setLeftLayoutClickListener(this);
        daohang_but.setOnClickListener(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        img_current.setOnClickListener(this);
        // Returning true marks each marker click as handled, so the map's default marker-click
        // behaviour does not run.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return true;
            }
        });

        aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
               // Tapping a shown info window hides it, and tapping a hidden one does nothing.
               if (marker.isInfoWindowShown()){
                   marker.hideInfoWindow();
               }
            }
        });

    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_left:
                finish();
                break;
            case R.id.daohang_but:
                // The dialog's listener is set again on every press, for the four ids passed after
                // it. Each choice closes the dialog before any launch.
                dialog.Show(Gravity.BOTTOM, R.style.AnimBottom);
                dialog.setOnclickLinsener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()){
                            case R.id.tv_gaode:
                                dialog.CloseDialog();
                                goToGaode();
                                break;
                            case R.id.tv_baidu:
                                dialog.CloseDialog();
                                baidu();
                                break;
                            case R.id.tv_tenxun:
                                dialog.CloseDialog();
                                tenXun();
                                break;
                            case R.id.tv_cancel:
                                dialog.CloseDialog();
                                break;
                        }
                    }
                }, R.id.tv_gaode, R.id.tv_baidu, R.id.tv_tenxun, R.id.tv_cancel);
                break;
            case R.id.img_current:
                // Moves the camera to the last reported device position at zoom 17. Before any fix
                // has arrived, the tap is ignored.
                if (currentLoaction != null) {
                    CameraUpdate mCameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(currentLoaction, 17, 0, 0));
                    aMap.moveCamera(mCameraUpdate);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Builds the target marker from the lvsuo_icon drawable. Flat makes it lie on the map surface.
     * The title and snippet are fixed text and do not come from the intent.
     */
    private MarkerOptions CreateMarker(double coor_lat, double coor_lon) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(new LatLng(coor_lat, coor_lon));
        markerOption.title("示例机构").snippet("距离300m  评分10");
        markerOption.draggable(false);
        markerOption.icon(BitmapDescriptorFactory
                .fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.lvsuo_icon)));
        markerOption.setFlat(true);
        return markerOption;
    }

    @Override
    public void onMyLocationChange(Location location) {
        // Each update from the location layer overwrites the stored position. Only the recentre
        // button reads it.
        currentLoaction = new LatLng(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * Scans the full installed-package list, fetched with flag 0, for an exact package-name match.
     * A null list, or no match, gives false.
     */
    public boolean isInstalled(String packagename) {
        PackageManager packageManager = getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String pn = packageInfos.get(i).packageName;
                if (pn.equals(packagename)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * All three launchers take the destination name from cityName when it is non-empty, otherwise
     * from addres, and use the intent's coordinates. If the target app is not installed, a long
     * toast is shown instead of a launch.
     */
    private void baidu(){
        Poi start;
        if (!TextUtils.isEmpty(cityName)) {
            start = new Poi(cityName, new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)), "");
        } else {
            start = new Poi(addres, new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)), "");
        }
        boolean isBaiduInstalled = isInstalled("com.baidu.BaiduMap");
        if (isBaiduInstalled) {
            try {
                // Builds an intent: URI for the Baidu Maps package with a driving route from the
                // current position. For example, lat "30.5", lon "114.3" and name X give
                // destination=latlng:30.5,114.3|name:X. A URISyntaxException is only printed, so
                // nothing is launched in that case.
                Intent intent = Intent.parseUri("intent://map/direction?" +
                        "origin=" + "我的位置" + "&destination=latlng:"
                        + start.getCoordinate().latitude + "," + start.getCoordinate().longitude + "|name:" + start.getName() +
                        "&mode=driving" + "&src=Name|AppName#Intent;" +
                        "scheme=bdapp;package=com.baidu.BaiduMap;end", 0);
                startActivity(intent); //启动调用
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showToast("你的手机中未安装百度地图", Toast.LENGTH_LONG);
        }
    }

    @SuppressLint("WrongConstant")
    private void goToGaode() {
        Poi start;
        if (!TextUtils.isEmpty(cityName)) {
            start = new Poi(cityName, new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)), "");
        } else {
            start = new Poi(addres, new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)), "");
        }
        boolean isAMapInstalled = isInstalled("com.autonavi.minimap");
        if (isAMapInstalled) {
            try {
                // In the Gaode route URI, dlat, dlon and dname describe the destination and sname
                // is the start label. For example, lat "30.5" and lon "114.3" give
                // dlat=30.5&dlon=114.3.
                Intent intent = Intent.parseUri("androidamap://route?sourceApplication=softname&sname=我的位置&dlat="
                        + start.getCoordinate().latitude + "&dlon=" + start.getCoordinate().longitude
                        + "&dname=" + start.getName() + "&dev=0&m=0&t=3", 0);
                startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showToast("你的手机中未安装高德地图", Toast.LENGTH_LONG);
        }
    }


    // qqmap：腾讯地图
    @SuppressLint("WrongConstant")
    private void tenXun() {
        Poi start;
        if (!TextUtils.isEmpty(cityName)) {
            start = new Poi(cityName, new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)), "");
        } else {
            start = new Poi(addres, new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)), "");
        }
        boolean isTencent = isInstalled("com.tencent.map");
        if (isTencent) {
            try {
                // For the Tencent drive route, the destination name goes in "to" and the
                // coordinates in "tocoord" as latitude,longitude. For example, lat "30.5" and lon
                // "114.3" give tocoord=30.5,114.3.
                Intent intent = Intent.parseUri("qqmap://map/routeplan?type=drive&from=我的位置" + "&to=" +
                        start.getName() + "&tocoord=" + start.getCoordinate().latitude + "," + start.getCoordinate().longitude, 0);
                startActivity(intent); //启动调用
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showToast("你的手机中未安装腾讯地图", Toast.LENGTH_LONG);
        }
    }
}
