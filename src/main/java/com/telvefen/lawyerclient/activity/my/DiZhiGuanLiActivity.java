/*
 * Shows the user's saved addresses in two rows, one for entries of type "home" and one for all
 * other types, and lets each be edited through LocationActivity. initData fetches the list with
 * tag 1, and setViewData fills each row and keeps its id and coordinates. Tapping a row records
 * the choice in typeTag and type and asks for location permission. PermissionSuccess then opens
 * LocationActivity with request code 180. On a 180 result, the row is updated at once from the
 * returned extras, and the list is fetched again with tag 2.
 */
package com.telvefen.lawyerclient.activity.my;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.home.entity.AddresInfoEntity;
import com.telvefen.lawyerclient.activity.map.LocationActivity;
import com.telvefen.lawyerclient.activity.my.model.MyModel;
import com.quadevan.libary.layout.controller.PermissionActivity;
import com.quadevan.libary.layout.model.BaseModel;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.view.BaseTitleBar;

import java.io.IOException;

public class DiZhiGuanLiActivity extends PermissionActivity implements View.OnClickListener, BaseModel.BackDataLisener<String> {
    /******************UI*************************/
    private BaseTitleBar title_bar;
    private RelativeLayout re_jiating, re_gongsi;
    private TextView tv_jia_loupan, tv_jia_dizhi, tv_gong_loupan, tv_gong_dizhi;
    /******************DATA*************************/
    private MyModel model;
    /**
     * Because this field is static, its value is shared by every instance of the activity and
     * outlives each one. onClick sets it, and onActivityResult reads it to choose the row to
     * update.
     */
    private static int typeTag = 1;//1标识家庭 2标识公司
    /**
     * The j_ fields hold the home entry and the g_ fields the other entry, filled by setViewData.
     * An empty id makes PermissionSuccess send only type and pageType.
     */
    private String j_id, j_lat, j_lon, g_lat, g_lon, g_id;
    /**
     * Either "home" or "company", set in onClick just before the permission check that leads to
     * PermissionSuccess.
     */
    private String type;//标识进入页面的类型
    private String[] permis = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Override
    public int findViewByLayout() {
        return R.layout.activity_di_zhi_guan_li;
    }

    @Override
    public void initView() {
        super.initView();
        model = new MyModel(this);
        title_bar = (BaseTitleBar) findViewById(R.id.title_bar);
        title_bar.setTitle("地址管理");
        title_bar.setTitleColor(Color.parseColor("#FF292929"));
        title_bar.setBackgroundColor(Color.parseColor("#ffffff"));
        title_bar.setLeftLayoutVisibility(View.VISIBLE);
        title_bar.setLeftImageResource(R.drawable.back);
        setStateColor(true);
        setImmerseLayout(title_bar.layout_title);

        re_jiating = (RelativeLayout) findViewById(R.id.re_jiating);
        re_gongsi = (RelativeLayout) findViewById(R.id.re_gongsi);
        tv_jia_loupan = (TextView) findViewById(R.id.tv_jia_loupan);
        tv_jia_dizhi = (TextView) findViewById(R.id.tv_jia_dizhi);
        tv_gong_loupan = (TextView) findViewById(R.id.tv_gong_loupan);
        tv_gong_dizhi = (TextView) findViewById(R.id.tv_gong_dizhi);
    }

    @Override
    public void initData() {
        super.initData();
        // Only the tag 1 load shows the indicator; backData or backFail clears it, while tag 2
        // reloads run without it.
        startLoading(false);
        model.getAddres(1);
    }

    @Override
    public void addListener() {
        super.addListener();
        re_jiating.setOnClickListener(this);
        re_gongsi.setOnClickListener(this);
        title_bar.setLeftLayoutClickListener(this);
        model.setBackDataLisener(this);
    }

    @Override
    protected void PermissionSuccess() {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        if (type.equals("home")) {
            // With no saved id, no coordinates or search text are passed, and LocationActivity
            // starts from scratch.
            if (!TextUtils.isEmpty(j_id)) {
                bundle.putString("id", j_id);
                bundle.putString("lat", j_lat);
                bundle.putString("lon", j_lon);
                // The building line currently shown in the row is passed as the starting search
                // text.
                bundle.putString("seachKey", tv_jia_loupan.getText().toString().trim());
            }
        } else if (type.equals("company")) {
            if (!TextUtils.isEmpty(g_id)) {
                bundle.putString("id", g_id);
                bundle.putString("lat", g_lat);
                bundle.putString("lon", g_lon);
                bundle.putString("seachKey", tv_gong_loupan.getText().toString().trim());
            }
        }
        // pageType is "modify" for both rows, whether or not an address exists yet.
        bundle.putString("pageType", "modify");
        // Request code 180 must match the check in onActivityResult.
        mystartActivityForResult(LocationActivity.class, bundle, 180);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_title_left) {
            finish();
        } else if (id == R.id.re_jiating) {
            typeTag = 1;
            type = "home";
            // The permission result arrives later, so type and typeTag must be set before this
            // call.
            CheckPermission(permis, "请打开定位权限");

        } else if (id == R.id.re_gongsi) {
            typeTag = 2;
            type = "company";
            CheckPermission(permis, "请打开定位权限");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        if (requestCode == 180 && resultCode == 180) {
            // The refetch (tag 2) runs while the row below is filled from the extras. When its
            // reply arrives, setViewData overwrites the row with server data and the stored id.
            model.getAddres(2);
            if (typeTag == 1) {
                tv_jia_loupan.setVisibility(View.VISIBLE);
                tv_jia_loupan.setText(data.getStringExtra("building"));
                tv_jia_dizhi.setText(data.getStringExtra("address"));
                j_lat = data.getStringExtra("lat");
                // The returned longitude is read under "lng", while the bundle sent out used
                // "lon".
                j_lon = data.getStringExtra("lng");
            } else {
                tv_gong_loupan.setVisibility(View.VISIBLE);
                tv_gong_loupan.setText(data.getStringExtra("building"));
                tv_gong_dizhi.setText(data.getStringExtra("address"));
                g_lat = data.getStringExtra("lat");
                g_lon = data.getStringExtra("lng");
            }
        }
    }

    @Override
    public void backData(String data, int tag) {
        switch (tag) {
            case 1:
                stopLoading();
                AddresInfoEntity info = GsonUtil.BeanFormToJson(data, AddresInfoEntity.class);
                if (info.getResultState().equals("1")) {
                    setViewData(info.getData());
                } else {
                    ToastUtils.showToast(info.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 2:
                // No indicator was started for tag 2, so none is stopped here.
                AddresInfoEntity a_info = GsonUtil.BeanFormToJson(data, AddresInfoEntity.class);
                if (a_info.getResultState().equals("1")) {
                    setViewData(a_info.getData());
                } else {
                    ToastUtils.showToast(a_info.getMsg(), Toast.LENGTH_LONG);
                }
                break;
        }
    }

    @Override
    public void backFail(IOException e, int tag) {
        ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);
        // Only the tag 1 request started the indicator, so only it is stopped.
        if (tag == 1) {
            stopLoading();
        }
    }

    private void setViewData(AddresInfoEntity.DataBean data) {
        for (int i = 0; i < data.getListMap().size(); i++) {
            // Entries of type "home" fill the home row, and every other type fills the company
            // row. If two entries map to the same row, the later one in the list wins.
            if (data.getListMap().get(i).getType().equals("home")) {
                // isSet 1 marks a saved address. Otherwise only the building line is hidden, and
                // the address text and stored id keep their earlier values.
                if (data.getListMap().get(i).getIsSet() == 1) {
                    tv_jia_loupan.setVisibility(View.VISIBLE);
                    // The server's city value goes into the building line; the result path writes
                    // the "building" extra there instead.
                    tv_jia_loupan.setText(data.getListMap().get(i).getCity());
                    tv_jia_dizhi.setText(data.getListMap().get(i).getAddress());
                    j_id = data.getListMap().get(i).getId();
                    j_lat = data.getListMap().get(i).getLat();
                    j_lon = data.getListMap().get(i).getLon();
                } else {
                    tv_jia_loupan.setVisibility(View.GONE);

                }
            } else {
                if (data.getListMap().get(i).getIsSet() == 1) {
                    tv_gong_loupan.setVisibility(View.VISIBLE);
                    tv_gong_loupan.setText(data.getListMap().get(i).getCity());
                    tv_gong_dizhi.setText(data.getListMap().get(i).getAddress());
                    g_id = data.getListMap().get(i).getId();
                    g_lat = data.getListMap().get(i).getLat();
                    g_lon = data.getListMap().get(i).getLon();
                } else {
                    tv_gong_loupan.setVisibility(View.GONE);
                }
            }
        }
    }
}
