/*
 * Lets the user search for places by keyword and returns the chosen place to the screen that
 * opened this one. A repeating location client writes the current city code into a field. Typing,
 * or pressing the keyboard's search key, starts an asynchronous POI search, and its reply refills
 * the list. Tapping a row packs that place's coordinates, title, city, assembled address and the
 * last known city code into the result and closes the activity. Location updates run every two
 * seconds until onDestroy stops them.
 */
package com.telvefen.lawyerclient.activity.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.telvefen.lawyerclient.R;
import com.quadevan.libary.base.activity.BaseActivity;
import com.quadevan.libary.base.adapter.BaseRecyclerViewAdapter;
import com.quadevan.libary.base.adapter.BaseViewHolder;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.view.MyRecyclerView;

import java.util.ArrayList;

public class MapSeacherActivity extends BaseActivity implements View.OnClickListener, PoiSearch.OnPoiSearchListener, AMapLocationListener {
    private RelativeLayout re_back;
    private EditText search;
    private MyRecyclerView recycler;
    private BaseRecyclerViewAdapter<PoiItem> adapter;
    private RelativeLayout title_bar;
    public AMapLocationClient mlocationClient;
    public AMapLocationClientOption mLocationOption = null;

    /**
     * Set only from error-free location fixes. It is null until the first one arrives and is
     * returned with whichever place the user picks.
     */
    private String cityCode;//城市编码
    /**
     * Holds the last keyword submitted with the search key. The text watcher declares its own
     * local with the same name and does not write this field.
     */
    private String contenet;

    @Override
    public int findViewByLayout() {
        return R.layout.activity_map_seacher;
    }

    @Override
    public void initView() {
        super.initView();
        title_bar=findViewById(R.id.title_bar);
        setStateColor(true);
        setImmerseLayout(title_bar);
        re_back=findViewById(R.id.re_back);
        search=findViewById(R.id.search);
        recycler=findViewById(R.id.recycler);
        // The adapter starts with an empty list, and each successful search replaces the whole
        // list in onPoiSearched.
        adapter=new BaseRecyclerViewAdapter<>(this,R.layout.map_seach_recycler_item,new ArrayList<PoiItem>());
        recycler.setAdapter(adapter);
        setRecyclerView();
        initMap();
    }


    /**
     * Starts location updates so that cityCode can be filled in before the user picks a result.
     * Fixes are delivered to this activity's onLocationChanged.
     */
    private void initMap() {
        mlocationClient = new AMapLocationClient(this);
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置为高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Requests a new fix every 2000 ms, so cityCode follows the device while the screen stays
        // open.
        mLocationOption.setInterval(2000);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        // 按设定间隔持续定位，在onDestroy中调用stopLocation()停止
        //启动定位
        mlocationClient.startLocation();
    }


    /**
     * Binds each row to the item's title and snippet, and attaches the tap that ends the screen
     * with that item as the result.
     */
    private void setRecyclerView() {
        adapter.setItemDataListener(new BaseRecyclerViewAdapter.ItemDataListener<PoiItem>() {
            @Override
            public void setItemData(BaseViewHolder holder, final PoiItem poiItem) {
                holder.setText(R.id.city_name,poiItem.getTitle());
                holder.setText(R.id.addres,poiItem.getSnippet());
                holder.setItemOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        Bundle bundle=new Bundle();
                        bundle.putDouble("lat",poiItem.getLatLonPoint().getLatitude());
                        bundle.putDouble("lon",poiItem.getLatLonPoint().getLongitude());
                        bundle.putString("cityCode",cityCode);
                        bundle.putString("title",poiItem.getTitle());
                        bundle.putString("polis",poiItem.getCityName());
                        // The parts are joined end to end with no separators (province, city,
                        // direction, snippet). Under Java string concatenation, any null part
                        // becomes the text "null".
                        bundle.putString("address",poiItem.getProvinceName()+poiItem.getCityName()+ poiItem.getDirection()+poiItem.getSnippet());
                        intent.putExtras(bundle);
                        // The caller receives result code 181 together with the bundle, and
                        // finish() then hands control back to it.
                        setResult(181,intent);
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public void addListener() {
        super.addListener();
        re_back.setOnClickListener(this);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
               // Runs a search on every edit, including when the box becomes empty. Each edit
               // sends its own asynchronous request, and each reply replaces the list when it
               // arrives.
               String contenet=s.toString();
                SearchMap(contenet);
            }
        });

        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled here. Returning false for any other
                // action leaves it to the default handling.
                if (actionId== EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏键盘
                    InputMethodManager inputMethodManager = (InputMethodManager) search.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputMethodManager.hideSoftInputFromWindow(MapSeacherActivity.this
                            .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // The text is trimmed, so input made only of whitespace counts as empty. That
                    // case shows a prompt and returns false instead of searching.
                    String content=search.getText().toString().trim();
                    if (!TextUtils.isEmpty(content)){
                        SearchMap(content);
                        contenet=content;
                        return true;
                    }
                    ToastUtils.showToast("请输入关键词",100);
                    return false;
                }
                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.re_back) {
            finish();
        }
    }


    /**
     * 地点搜索
     *
     * @param keyword 搜索内容
     */
    private void SearchMap(String keyword) {
        // Turns a null city code into an empty string, so later readers of the field get "" rather
        // than null.
        if (TextUtils.isEmpty(cityCode)) {
            cityCode = "";
        }
        // The query uses the keyword with empty type and city arguments, and asks for up to 100
        // results in one page.
        PoiSearch.Query query = new PoiSearch.Query(keyword, "", "");
        query.setPageSize(100);
        PoiSearch poiSearch = new PoiSearch(MapSeacherActivity.this, query);
        poiSearch.setOnPoiSearchListener(this);
        // Returns at once, and the reply arrives later in onPoiSearched on this activity.
        poiSearch.searchPOIAsyn();
    }


    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // The result list replaces the adapter data when the search succeeded (rCode is 1000). A
        // failed search delivers no result and leaves the list as it was.
        if (rCode == 1000) {
            adapter.setDatas(poiResult.getPois());
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Only fixes with error code 0 update cityCode. A failed fix keeps the previous value.
            if (aMapLocation.getErrorCode() == 0) {
                cityCode=aMapLocation.getCityCode();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the repeating updates started in initMap. The null check covers a destroy that
        // happens before initMap has run.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
        }

    }
}
