/*
 * Shows a map centred on coordinates from the launching intent, with one marker that the
 * camera-change listener keeps at the camera target, plus one icon marker per entry returned by
 * HomeModel's listing request. initData reads the extras, configures the map and calls initMap,
 * which turns on the location layer and sends the request. backData parses the JSON reply, and
 * serViewData adds the markers, each carrying an id that an info-window click passes to
 * LvSuoInfoActivity. Each location fix recentres the camera and is kept for the recentre button,
 * and a result from MapSeacherActivity also moves the camera. The activity forwards its lifecycle
 * callbacks to the MapView.
 */
package com.telvefen.lawyerclient.activity.map;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.home.LvSuoInfoActivity;
import com.telvefen.lawyerclient.activity.home.entity.GenDuoLvSuoEntity;
import com.telvefen.lawyerclient.activity.home.model.HomeModel;
import com.quadevan.libary.base.activity.BaseActivity;
import com.quadevan.libary.layout.model.BaseModel;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.network.GsonUtil;

import java.io.IOException;

public class ShowMapActivity extends BaseActivity implements  AMap.OnMyLocationChangeListener,View.OnClickListener,BaseModel.BackDataLisener<String> {
    /******************UI*************************/
    private ImageView img_back,img_current;
    private TextView seach_but;
    private MapView mMapView;
    private UiSettings mUiSettings;
    /******************DATA*************************/
    private String lat,polos,lon;
    private AMap aMap;
    private HomeModel model;
    /**
     * Null until the first location fix arrives, so the recentre button does nothing before then.
     */
    private LatLng currentLoaction;
    /**
     * Marker created in initMap at the intent's coordinates; it is null-checked in the camera
     * listener before being moved.
     */
    private Marker marker=null;
    @Override
    public int findViewByLayout() {
        return R.layout.activity_show_map;
    }

    @Override
    public void initView() {
        super.initView();
        setStateColor(true);
        setImmerseLayout();
        mMapView = findViewById(R.id.map);
        setSwipeBackEnable(false);
    //设置滑动翻页
    }

    @Override
    public void initData() {
        super.initData();
        // lat and lon must hold text that Double.parseDouble accepts, because initMap converts
        // them and parsing throws otherwise.
        lat=getIntent().getStringExtra("lat");
        polos=getIntent().getStringExtra("polos");
        lon=getIntent().getStringExtra("lon");
        model=new HomeModel(this);
        // initMap, called below, depends on aMap and model both being set here first.
        aMap = mMapView.getMap();
        mUiSettings=aMap.getUiSettings();
        mUiSettings.setCompassEnabled(false);
        mUiSettings.setZoomControlsEnabled(false);//设置缩放键
        mUiSettings.setMyLocationButtonEnabled(false);//设置定位自己按钮
        mUiSettings.setLogoLeftMargin(-200);//设置高德地图logo
        mUiSettings.setLogoBottomMargin(-200);//设置高德地图logo
        mUiSettings.setRotateGesturesEnabled(false);//设置旋转手势功能
        // Animated zoom to level 15 over 1000 ms; the first location fix then jumps the camera to
        // zoom 17.
        aMap.animateCamera(CameraUpdateFactory.zoomTo(15),1000,null);//默认地图范围
        initMap();
        img_back=findViewById(R.id.img_back);
        seach_but=findViewById(R.id.seach_but);
        img_current=findViewById(R.id.img_current);
    }

    private void initMap() {
        //初始化定位样式及marker
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);
        // Transparent stroke and fill with zero width hide the accuracy circle around the location
        // dot.
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);
        myLocationStyle.strokeWidth(0);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        // From here on, each fix calls onMyLocationChange, which moves the camera to the fix.
        aMap.setOnMyLocationChangeListener(this);

        // The marker starts at the intent's coordinates, but onCameraChange drags it to every new
        // camera target. Once a fix moves the camera, the marker therefore sits at that position.
        marker= aMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(lat),Double.parseDouble(lon))));
        // The loading indicator is cleared in backData for tag 1, or in backFail.
        startLoading(false);
        // Listing request around lat/lon; the reply reaches backData, which handles only tag 1.
        model.getGengDuoLvSuo(1,lat,lon,null,null,null,1,10000);
    }

    @Override
    public void addListener() {
        super.addListener();
        model.setBackDataLisener(this);
        img_back.setOnClickListener(this);
        seach_but.setOnClickListener(this);
        img_current.setOnClickListener(this);
        aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                if (marker.isInfoWindowShown()){
                    marker.hideInfoWindow();
                }
                Bundle bundle=new Bundle();
                // The object is the office user id stored by serViewData; the cast requires it to
                // be a String.
                bundle.putString("officeUserId",(String) marker.getObject());
                mystartActivity(LvSuoInfoActivity.class,bundle);
            }
        });
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (marker!=null){
                    // Moving the marker on every camera step keeps it pinned to the centre of the
                    // map while panning.
                    marker.setPosition(cameraPosition.target);
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //创建地图
        mMapView.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each lifecycle override forwards the same step to the MapView so it can release, resume,
        // pause or save its state.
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

    @Override
    public void onMyLocationChange(Location location) {
        CameraUpdate update = CameraUpdateFactory
                .newCameraPosition(new CameraPosition(
                        new LatLng(location.getLatitude(), location.getLongitude()),
                        17,   //精度 缩放设置
                        0,         //旋转角度 旋转地图设置
                        0     //俯仰角设置
                ));
        // moveCamera jumps without animation. Through onCameraChange, it also carries the centre
        // marker to this fix.
        aMap.moveCamera(update);
        // Stored for the img_current button; the camera has already moved to this point above.
        currentLoaction=new LatLng(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.img_current:
                if (currentLoaction!=null){
                    CameraUpdate update = CameraUpdateFactory
                            .newCameraPosition(new CameraPosition(
                                    currentLoaction,
                                    17,   //精度 缩放设置
                                    0,         //旋转角度 旋转地图设置
                                    0     //俯仰角设置
                            ));
                    aMap.moveCamera(update);
                }
                break;
            case R.id.seach_but:
                // Request code 181; onActivityResult acts only when the result code is also 181.
                mystartActivityForResult(MapSeacherActivity.class,181);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data==null)return;
        if (requestCode==181&&resultCode==181){
            CameraUpdate update = CameraUpdateFactory
                    .newCameraPosition(new CameraPosition(
                            new LatLng(data.getDoubleExtra("lat",0), data.getDoubleExtra("lon",0)),
                            17,   //精度 缩放设置
                            0,         //旋转角度 旋转地图设置
                            0     //俯仰角设置
                    ));
            aMap.moveCamera(update);
        }
    }

    @Override
    public void backData(String data, int tag) {
        if (tag==1){
            Log.v("map","f返回的数据="+data);
            stopLoading();
            GenDuoLvSuoEntity entity= GsonUtil.BeanFormToJson(data,GenDuoLvSuoEntity.class);
            // resultState "1" is treated as success; any other value shows the server's message.
            if (entity.getResultState().equals("1")){
                serViewData(entity.getData());
            }else {
                ToastUtils.showToast(entity.getMsg(),Toast.LENGTH_LONG);
            }
        }
    }
    private void serViewData(GenDuoLvSuoEntity.DataBean data){
        for (int i=0;i<data.getListMap().size();i++){
            // Entries lacking either coordinate are skipped and get no marker.
            if (!TextUtils.isEmpty(data.getListMap().get(i).getLat())&&!TextUtils.isEmpty(data.getListMap().get(i).getLon())){
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.position(new LatLng(Double.parseDouble(data.getListMap().get(i).getLat()),Double.parseDouble(data.getListMap().get(i).getLon())));
                // Snippet example: distance "800" with an empty avgScores gives "距离：800   评分：0".
                markerOption.title(data.getListMap().get(i).getOfficeName())
                        .snippet("距离："+data.getListMap().get(i).getDistance()+"   评分："+(TextUtils.isEmpty(data.getListMap().get(i).getAvgScores())?"0":data.getListMap().get(i).getAvgScores()));
                markerOption.draggable(false);//设置Marker不可拖动
                markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                        .decodeResource(getResources(),R.drawable.lvsuo_icon)));
                // 将Marker设置为贴地显示，可以双指下拉地图查看效果
                markerOption.setFlat(true);//设置marker平贴地图效果
                Marker lvsuo_marker = aMap.addMarker(markerOption);
                // onInfoWindowClick reads this id back through getObject.
                lvsuo_marker.setObject(data.getListMap().get(i).getOfficeUserId());
            }
        }
    }

    @Override
    public void backFail(IOException e, int tag) {
        // Clears the indicator whatever the tag, since only tag 1 is ever requested here.
        stopLoading();
        ToastUtils.showToast("网络错误",Toast.LENGTH_LONG);
    }

}
