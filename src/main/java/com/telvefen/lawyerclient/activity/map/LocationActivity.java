/*
 * Lets the user pick a place on a map. The marker follows the camera centre, each finished camera
 * move is reverse-geocoded, and that address drives a POI search whose hits fill the list, with
 * one row preselected. The selected coordinates, address, city and title live in shared fields
 * that POI results, list taps and the search screen overwrite. They are then either returned to
 * the caller with result code 180 or, in modify mode, posted to the server and cached locally on
 * success. The flags isOnclick, isMove and isInit decide which asynchronous results are applied
 * and which are skipped.
 */
package com.telvefen.lawyerclient.activity.map;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DividerItemDecoration;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.home.entity.AddAdresEntity;
import com.telvefen.lawyerclient.activity.home.model.HomeModel;
import com.telvefen.lawyerclient.adapter.MapRecyclerAdapter;
import com.quadevan.libary.base.activity.BaseActivity;
import com.quadevan.libary.layout.model.BaseModel;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.cache.SharedUtils;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.view.BaseTitleBar;
import com.quadevan.libary.view.MyRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择地点或者搜索之后，会忽略随后一次的反地理编码或poi搜索结果
 *
 */

public class LocationActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener, AMap.OnMyLocationChangeListener, View.OnClickListener, PoiSearch.OnPoiSearchListener,
        MapRecyclerAdapter.OnItemOnclickLisener ,BaseModel.BackDataLisener<String>{

    private BaseTitleBar title_bar;
    private MapView mMapView;
    private UiSettings mUiSettings;
    private AMap aMap;
    private GeocodeSearch geocoderSearch = null;
    private Marker marker = null;
    /**
     * lat, lng, address, building and polis together form the selected place; every path that
     * picks a place rewrites all five, and both the result bundle and the server request read
     * them.
     */
    private String lat = "";
    private String lng = "";
    private String address = "";
    private MyRecyclerView recycler;
    private ImageView img_current;
    /**
     * Latest device fix; null until the first location callback, which is why the recenter button
     * does nothing before then.
     */
    private LatLng currentLoaction;
    /**
     * The string POI rows are compared with to choose the preselected row; set from a
     * reverse-geocode or from the search screen's address.
     */
    private String initAddress = "";
    //判断在定位后poi搜素是否在点击地址之后的poi搜素
    private  boolean isOnclick=false;
    /**
     * Cleared after a search-screen pick; the next reverse-geocode that reaches the else branch
     * skips its POI search and sets it back to true.
     */
    private  boolean isMove=true;
    /**
     * True until the first successful reverse-geocode while a seachKey is present; that callback
     * searches the key instead of the address.
     */
    private  boolean isInit=true;

    private String building, polis, id, pageType;//建筑物名字,城市
    private MapRecyclerAdapter adapter;
    private TextView seach_but;
    private String seachKey;
    private HomeModel model;
    private String type;


    @Override
    public void initView() {
        super.initView();
        setSwipeBackEnable(false);
        model=new HomeModel(this);
        // type selects home or company storage, id marks an existing address, pageType modify
        // switches the confirm button to a server update, and seachKey seeds the first POI search.
        type = getIntent().getStringExtra("type");
        id = getIntent().getStringExtra("id");
        pageType = getIntent().getStringExtra("pageType");
        seachKey=getIntent().getStringExtra("seachKey");
        title_bar = findViewById(R.id.title_bar);
        mMapView = findViewById(R.id.map);
        seach_but=findViewById(R.id.seach_but);
        recycler=findViewById(R.id.recycler);
        // Starts empty; onPoiSearched replaces the data once a search succeeds.
        adapter=new MapRecyclerAdapter(this,new ArrayList<PoiItem>());
        recycler.setAdapter(adapter);
        recycler.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mMapView is found in initView, so it must already be assigned when this line runs.
        mMapView.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        super.initData();
        title_bar.setTitle("获取坐标");
        setStateColor(true);
        setSwipeBackEnable(false);
        title_bar.setTitleColor(Color.BLACK);
        setImmerseLayout(title_bar.layout_title);
        title_bar.setLeftImageResource(R.drawable.back);
        title_bar.setLeftLayoutVisibility(View.VISIBLE);
        // These may be null; onMyLocationChange treats null or empty as no preset point and
        // centres on the device instead.
        lat = getIntent().getStringExtra("lat");
        lng = getIntent().getStringExtra("lon");
        title_bar.setRightLayoutVisibility2(View.VISIBLE);
        // An id means an existing address is being edited, so the confirm button gets the modify
        // label.
        if (!TextUtils.isEmpty(id)){
            title_bar.setRightTxt("修改");
        }
        else {
            title_bar.setRightTxt("确定");
        }

        aMap = mMapView.getMap();
        mUiSettings = aMap.getUiSettings();
        mUiSettings.setCompassEnabled(false);
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setMyLocationButtonEnabled(false);
        mUiSettings.setLogoLeftMargin(-200);
        mUiSettings.setLogoBottomMargin(-200);
        mUiSettings.setRotateGesturesEnabled(false);
        // Transparent stroke and fill with zero width hide the accuracy circle; fixes are
        // requested every 2000 ms.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);
        myLocationStyle.strokeWidth(0);
        myLocationStyle.interval(2000);
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        // Zooms to 15 over 1000 ms; the first location fix then jumps straight to zoom 17.
        aMap.animateCamera(CameraUpdateFactory.zoomTo(15f), 1000, null);
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        aMap.setOnMyLocationChangeListener(this);
        img_current=findViewById(R.id.img_current);
    }

    @Override
    public void addListener() {
        super.addListener();
        model.setBackDataLisener(this);
        title_bar.setLeftLayoutClickListener(this);
        title_bar.setRightLayoutClickListener2(this);
        seach_but.setOnClickListener(this);
        adapter.setOnItemOnclickLisener(this);
        img_current.setOnClickListener(this);

        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes the tap, so the map skips its default marker handling.
                return true;
            }
        });

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (marker != null) {
                    // Keeps the marker on the camera target while panning, so the pin always marks
                    // the centre of the view.
                    marker.setPosition(cameraPosition.target);
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Reverse-geocodes the final centre within a 200 m radius; the answer arrives in
                // onRegeocodeSearched, which starts the POI search.
                RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(cameraPosition.target.latitude,
                        cameraPosition.target.longitude), 200,GeocodeSearch.AMAP);
                geocoderSearch.getFromLocationAsyn(query);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each lifecycle callback is forwarded to the map view so it can manage its own resources.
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
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        //rCode为1000时成功，失败时regeocodeResult为null
        if (isInit&&!TextUtils.isEmpty(seachKey)&&rCode==1000){
            // On the first success with a seachKey, search that key within the geocoded city;
            // isInit then stays false for good.
            setPoiSeach(seachKey,regeocodeResult.getRegeocodeAddress().getCityCode());
            isInit=false;
        }
        else {
            if (isMove&&rCode==1000) {
                // Example: province A, city B, district C and formatted address D give initAddress
                // ABCD, the string the POI rows are matched against.
                initAddress = regeocodeResult.getRegeocodeAddress().getProvince() + regeocodeResult.getRegeocodeAddress().getCity() + regeocodeResult.getRegeocodeAddress().getDistrict() + regeocodeResult.getRegeocodeAddress().getFormatAddress();
                setPoiSeach(regeocodeResult.getRegeocodeAddress().getFormatAddress(), regeocodeResult.getRegeocodeAddress().getCityCode());
            }
            else {
                // Reached after a search-screen pick or a failed lookup; this round is skipped and
                // isMove is re-armed so the next pan searches again.
                isMove=true;
            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        //rCode为1000时成功，失败时poiResult为null
        if (!isOnclick&&rCode==1000) {
            List<PoiItem> list = poiResult.getPois();
            int jilu = 0;
            for (int x = 0; x < list.size(); x++) {
                // A row matches when province, city, direction and snippet joined equal
                // initAddress; the first match becomes the selection.
                if ((list.get(x).getProvinceName() + list.get(x).getCityName() + list.get(x).getDirection() + list.get(x).getSnippet()).equals(initAddress)) {
                    jilu = x;
                    lat = "" + list.get(x).getLatLonPoint().getLatitude();
                    lng = "" + list.get(x).getLatLonPoint().getLongitude();
                    address = list.get(x).getProvinceName() + list.get(x).getCityName() + list.get(x).getDirection() + list.get(x).getSnippet();
                    building = list.get(x).getTitle();
                    polis = list.get(x).getCityName();
                    break;
                }
            }
            // jilu stays 0 both when nothing matched and when row 0 matched, so row 0 is selected
            // either way; a match at index 3 skips this fallback. An empty list leaves the
            // previous selection.
            if (jilu == 0 && !list.isEmpty()) {
                lat = "" + list.get(0).getLatLonPoint().getLatitude();
                lng = "" + list.get(0).getLatLonPoint().getLongitude();
                address = list.get(0).getProvinceName() + list.get(0).getCityName() + list.get(0).getDirection() + list.get(0).getSnippet();
                building = list.get(0).getTitle();
                polis = list.get(0).getCityName();
            }
            adapter.setDatas(list);
            adapter.setCheck(jilu);
        }
        else {
            isOnclick=false;
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    // AMap.OnMyLocationChangeListener
    @Override
    public void onMyLocationChange(Location location) {
        // Stored on every fix for the recenter button, but the marker and camera are set only on
        // the first fix, while marker is still null.
        currentLoaction = new LatLng(location.getLatitude(), location.getLongitude());
        if (marker == null) {
            if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
                marker = aMap.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())));
                CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition(currentLoaction, 17, 0, 0));
                aMap.moveCamera(cu);
            } else {
                // Preset coordinates from the intent win over the device fix; they must be numeric
                // strings such as 31.2 for parseDouble.
                LatLng pointDo = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                marker = aMap.addMarker(new MarkerOptions().position(pointDo));
                CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition(pointDo, 17, 0, 0));
                aMap.moveCamera(cu);
            }
        }
    }

    //View.OnClickListener
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_title_left:
                finish();
                break;
            case R.id.seach_but:
                // Request code 181; onActivityResult accepts the answer only when the result code
                // is also 181.
                mystartActivityForResult(MapSeacherActivity.class, 181);
                break;
            case R.id.img_current:
                if (currentLoaction == null) {
                    break;
                }
                // Recenters on the last fix at zoom 17; the camera move then triggers the usual
                // reverse-geocode and POI search.
                marker = aMap.addMarker(new MarkerOptions().position(currentLoaction));
                CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition(currentLoaction, 17, 0, 0));
                aMap.moveCamera(cu);
                break;
            case R.id.btn_title_right2:
                // The server update runs only when pageType is modify and a type is known;
                // otherwise the selection is returned directly.
                if ("modify".equals(pageType) && !TextUtils.isEmpty(type)) {
                    //修改地址时提交到服务器
                    startLoading(false);
                    HashMap<String, String> params = new HashMap<>();
                    // Null fields are sent as empty strings, and the building title is sent under
                    // the city key.
                    params.put("type", TextUtils.isEmpty(type) ? "" : type); //用于区分是company或者home
                    params.put("address", TextUtils.isEmpty(address) ? "" : address);
                    params.put("lon", TextUtils.isEmpty(lng) ? "" : lng);
                    params.put("lat", TextUtils.isEmpty(lat) ? "" : lat);
                    params.put("polis", TextUtils.isEmpty(polis) ? "" : polis);
                    params.put("city", TextUtils.isEmpty(building) ? "" : building);
                    if (!TextUtils.isEmpty(id)){
                        params.put("id",id);
                    }
                    // what 1 ties this request to the branches in backData and backFail.
                    model.addAddres(1, params);
                } else {
                    Intent intent=new Intent();
                    Bundle bundle=new Bundle();
                    bundle.putString("address",address);
                    bundle.putString("lat",lat);
                    bundle.putString("lng",lng);
                    bundle.putString("polis",polis);
                    bundle.putString("building",building);
                    bundle.putString("type",type);
                    intent.putExtras(bundle);
                    // Result code 180 with this bundle is what the calling screen receives.
                    setResult(180,intent);
                    finish();
                }
                break;
        }
    }



    private void setPoiSeach(String name,String cityCode) {
        PoiSearch.Query query = new PoiSearch.Query(name, "", cityCode);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        // Up to 100 results come back in one page, delivered asynchronously to onPoiSearched.
        query.setPageSize(100);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    //OnItemOnclickLisener
    @Override
    public void OnClick(int position, PoiItem item) {
        // Set before moving the camera, so the POI search that move triggers does not reload the
        // list over this pick.
        isOnclick=true;
        lat = "" + item.getLatLonPoint().getLatitude();
        lng = "" + item.getLatLonPoint().getLongitude();
        address = item.getProvinceName() + item.getCityName() + item.getDirection() + item.getSnippet();
        polis=item.getCityName();
        building = item.getTitle();
        // Built from the lat and lng strings just written, so the marker shows the same values
        // later returned.
        LatLng lcaltion=new LatLng(Double.parseDouble(lat),Double.parseDouble(lng));
        if (marker != null) {
            marker.setPosition(lcaltion);
        }
        CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude()), 17, 0, 0));
        aMap.moveCamera(cu);
    }


    /*搜索页返回选中的地点*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared first, even when no data came back, so a leftover tap flag cannot swallow the
        // next POI result.
        isOnclick=false;
        if (data == null) {
            return;
        }
        if (requestCode == 181 && resultCode == 181) {
            // Missing extras default to 0, stored as the text 0.0.
            lat = "" + data.getDoubleExtra("lat", 0);
            lng = "" + data.getDoubleExtra("lon", 0);
            address = data.getStringExtra("address");
            polis = data.getStringExtra("polis");
            building = data.getStringExtra("title");
            LatLng lcaltion=new LatLng(Double.parseDouble(lat),Double.parseDouble(lng));
            if (marker != null) {
                marker.setPosition(lcaltion);
            }
            CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(data.getDoubleExtra("lat", 0), data.getDoubleExtra("lon", 0)), 17, 0, 0));
            aMap.moveCamera(cu);
            // isMove false makes the reverse-geocode from this camera move skip its own POI
            // search, leaving the title search below to fill the list. initAddress is set to the
            // chosen address so that search preselects the matching row.
            isMove=false;
            initAddress=address;
            // An empty cityCode searches by title without a city limit.
            setPoiSeach(building,"");
        }
    }



    @Override
    public int findViewByLayout() {

        return R.layout.activity_layout_location;
    }


    @Override
    public void backData(String json, int what) {
        // Only the address update, what 1, is handled; other codes are ignored.
        if (what==1){
            stopLoading();
            AddAdresEntity entity=GsonUtil.BeanFormToJson(json,AddAdresEntity.class);
            // Result state 1 means success; the result intent is set before local storage is
            // updated.
            if (entity.getResultState().equals("1")){
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                bundle.putString("address",address);
                bundle.putString("lat",lat);
                bundle.putString("lng",lng);
                bundle.putString("polis",polis);
                bundle.putString("building",building);
                bundle.putString("type",type);
                intent.putExtras(bundle);
                setResult(180,intent);
                //修改手机存储的地址
                if (type.equals("home")){
                    SharedUtils.setParam("home_addresId",TextUtils.isEmpty(entity.getData().getAddressId())?"":entity.getData().getAddressId());
                    SharedUtils.setParam("home_addres",TextUtils.isEmpty(address)?"":address);
                    SharedUtils.setParam("home_officeUserId",TextUtils.isEmpty(entity.getData().getOfficeUserId())?"":entity.getData().getOfficeUserId());
                    SharedUtils.setParam("home_officeId",TextUtils.isEmpty(entity.getData().getOfficeId())?"":entity.getData().getOfficeId());
                    SharedUtils.setParam("home_lat",TextUtils.isEmpty(lat)?"":lat);
                    SharedUtils.setParam("home_lon",TextUtils.isEmpty(lng)?"":lng);
                    SharedUtils.setParam("home_polis",polis);
                    SharedUtils.setParam("home_city",building);
                }
                else {
                    SharedUtils.setParam("gongsi_addresId",TextUtils.isEmpty(entity.getData().getAddressId())?"":entity.getData().getAddressId());
                    SharedUtils.setParam("gongsi_addres",TextUtils.isEmpty(address)?"":address);
                    SharedUtils.setParam("gongsi_officeUserId",TextUtils.isEmpty(entity.getData().getOfficeUserId())?"":entity.getData().getOfficeUserId());
                    SharedUtils.setParam("gongsi_officeId",TextUtils.isEmpty(entity.getData().getOfficeId())?"":entity.getData().getOfficeId());
                    SharedUtils.setParam("gongsi_lat",TextUtils.isEmpty(lat)?"":lat);
                    SharedUtils.setParam("gongsi_lon",TextUtils.isEmpty(lng)?"":lng);
                    SharedUtils.setParam("gongsi_polis",polis);
                    SharedUtils.setParam("gongsi_city",building);
                }
                // finish runs 100 ms later, posted to this thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },100);
            }
            else {
                // On failure the server message is shown and the screen stays open for another
                // try.
                ToastUtils.showToast(entity.getMsg(),Toast.LENGTH_LONG);
            }
        }

    }

    @Override
    public void backFail(IOException e, int what) {
        ToastUtils.showToast("网络异常",Toast.LENGTH_LONG);
        // Only what 1 started the loading indicator, so only it stops it here.
        if (what==1){
            stopLoading();
        }
    }
}
