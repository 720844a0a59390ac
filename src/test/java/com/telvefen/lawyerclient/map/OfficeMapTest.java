/*
 * Exercises the two map screens under Robolectric. The nearby-offices screen is started on a
 * point, and its markers are read through MapFinger and tapped by their screen position. The
 * navigation screen is checked for its three labels and for the route Intent it starts once a map
 * app package is registered with the shadow package manager.
 */
package com.telvefen.lawyerclient.map;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.telvefen.lawyerclient.AppTest;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.home.LvSuoInfoActivity;
import com.telvefen.lawyerclient.activity.map.NavigationActivity;
import com.telvefen.lawyerclient.activity.map.ShowMapActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Nearby offices as markers (ShowMapActivity) and an office's location with navigation hand-off (NavigationActivity). */
public class OfficeMapTest extends AppTest {

    /**
     * The screen is centred on 39.9087, 116.3975 and four markers are expected. The office found
     * by its title must lie on the centre's latitude to within 1e-9.
     */
    @Test
    public void nearbyOfficesAreMarkersThatOpenTheOffice() throws Exception {
        Bundle b = new Bundle();
        b.putString("lat", "39.9087");
        b.putString("lon", "116.3975");
        ShowMapActivity a = start(ShowMapActivity.class, b).get();
        MapView map = a.findViewById(R.id.map);
        await(() -> {
            // MapFinger.markers declares Exception, which this lambda cannot throw, so a
            // reflection failure is rethrown as an AssertionError that carries it.
            try {
                return MapFinger.markers(map).size() == 4;   // the centre marker and the three offices
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        Marker zhenghe = null;
        for (Marker m : MapFinger.markers(map)) if ("北京正和律师事务所".equals(m.getTitle())) zhenghe = m;
        assertTrue(zhenghe != null);
        assertTrue(zhenghe.getSnippet(), zhenghe.getSnippet().startsWith("距离：") && zhenghe.getSnippet().contains("评分："));
        assertEquals(39.9087, zhenghe.getPosition().latitude, 1e-9);

        // The first tap, on the marker's own position, must show its info window. The second aims
        // -20 * density pixels, which is 20 dp higher on screen (40 px at density 2), where the
        // shown window sits. That tap must start the office screen for officeUserId 101.
        MapFinger.tap(map, zhenghe.getPosition(), 0);
        assertTrue(zhenghe.isInfoWindowShown());
        MapFinger.tap(map, zhenghe.getPosition(), -20 * map.getResources().getDisplayMetrics().density);
        Intent office = started(a, LvSuoInfoActivity.class);
        assertEquals("101", office.getStringExtra("officeUserId"));
    }

    /**
     * The extras must fill the name, address and distance labels as given. The first
     * navigate-and-choose round runs with no map app package known, so it must end in the
     * not-installed toast. After installPackage, the same two clicks must start a route Intent
     * whose destination is the extras' lat, lon and name.
     */
    @Test
    public void navigationShowsTheOfficeAndHandsOffToAnInstalledMapApp() throws Exception {
        Bundle b = new Bundle();
        b.putString("cityName", "北京正和律师事务所");
        b.putString("addres", "建国门外大街1号");
        b.putString("lvsuoweizhi", "距您5.4km");
        b.putString("lat", "39.9087");
        b.putString("lon", "116.4605");
        NavigationActivity a = start(NavigationActivity.class, b).get();
        assertEquals("北京正和律师事务所", ((TextView) a.findViewById(R.id.tv_lvsuo_name)).getText().toString());
        assertEquals("建国门外大街1号", ((TextView) a.findViewById(R.id.tv_addres)).getText().toString());
        assertEquals("距您5.4km", ((TextView) a.findViewById(R.id.tv_juli)).getText().toString());

        click(a, R.id.daohang_but);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_gaode));
        assertEquals("你的手机中未安装高德地图", toast());

        // A PackageInfo with only packageName set is enough for the shadow package manager to list
        // that package as installed.
        PackageInfo gaode = new PackageInfo();
        gaode.packageName = "com.autonavi.minimap";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gaode);
        click(a, R.id.daohang_but);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_gaode));
        Intent route = shadowOf(a).getNextStartedActivity();
        assertTrue(route.getDataString(), route.getDataString().startsWith("androidamap://route?")
                && route.getDataString().contains("dlat=39.9087&dlon=116.4605&dname=北京正和律师事务所"));
    }
}
