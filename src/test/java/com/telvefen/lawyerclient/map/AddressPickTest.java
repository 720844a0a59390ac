/*
 * Drives the address picker and the place search with AMap views, reading list rows plus the map's
 * camera and markers through MapFinger. Confirming a place on LocationActivity returns it with
 * result code 180 and saves it to the server, which the tests read back from the address list
 * endpoint. MapSeacherActivity returns a picked place with result code 181, and the test feeds
 * that result back into the picker itself. Further cases cover a map with no location fix, failed
 * search and geocode callbacks that must leave the lists alone, and moving an existing company
 * address by dragging the map.
 */
package com.telvefen.lawyerclient.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quadevan.libary.util.cache.SharedUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.telvefen.lawyerclient.AppTest;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.map.LocationActivity;
import com.telvefen.lawyerclient.activity.map.MapSeacherActivity;
import com.telvefen.lawyerclient.session.Http;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking an address on the map (LocationActivity) and the keyword place search (MapSeacherActivity). */
public class AddressPickTest extends AppTest {

    /**
     * findViewByPosition gives null for a row that is not laid out, so callers check for null
     * before reading it.
     */
    static View row(RecyclerView list, int i) {
        return list.getLayoutManager().findViewByPosition(i);
    }

    /**
     * Works on any parent view, which lets the title bar check below reuse it.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private LocationActivity openHome() {
        Bundle b = new Bundle();
        b.putString("type", "home");
        b.putString("pageType", "modify");
        return start(LocationActivity.class, b).get();
    }

    @Test
    public void placeAtMyLocationIsSavedAsHome() throws Exception {
        login("13900000441");
        LocationActivity a = openHome();
        RecyclerView list = a.findViewById(R.id.recycler);
        // The list fills asynchronously, so both a count and a laid-out first row are awaited.
        await(() -> list.getAdapter().getItemCount() > 0 && row(list, 0) != null);
        assertEquals("天安门广场", text(row(list, 0), R.id.city_name));
        // The first nearby place must be preselected, so confirming without a tap picks it.
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.item_check)).isChecked());

        click(a, R.id.btn_title_right2);   // 确定
        await(a::isFinishing);
        assertEquals(180, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("天安门广场", result.getStringExtra("building"));
        assertEquals("39.9055", result.getStringExtra("lat"));
        // Besides the result intent, the pick is stored locally as home_city and sent to the
        // server, which the address list below confirms.
        assertEquals("天安门广场", SharedUtils.getParam("home_city", ""));
        String saved = post(true, "app/userAttorneyApi/auth/findMyAddressList.app").toString();
        assertTrue(saved, saved.contains("\"city\":\"天安门广场\"") && saved.contains("东长安街"));
    }

    @Test
    public void searchedPlaceComesBackAndIsSaved() throws Exception {
        login("13900000442");
        LocationActivity a = openHome();
        click(a, R.id.seach_but);
        // Kept as the request intent for the result handed back below.
        Intent searchIntent = started(a, MapSeacherActivity.class);

        // Robolectric only records the launch made by the picker, so the search screen is built
        // separately.
        MapSeacherActivity search = start(MapSeacherActivity.class, null).get();
        ((EditText) search.findViewById(R.id.search)).setText("律师事务所");
        RecyclerView found = search.findViewById(R.id.recycler);
        await(() -> found.getAdapter().getItemCount() >= 2 && row(found, 0) != null);
        // The place is found by name among the laid-out rows rather than by position; -1 means it
        // was not seen.
        int jingheng = -1;
        for (int i = 0; i < found.getAdapter().getItemCount(); i++) {
            if (row(found, i) != null && "京衡律师事务所".equals(text(row(found, i), R.id.city_name))) jingheng = i;
        }
        assertTrue(jingheng >= 0);
        assertEquals("金融大街18号B座6层", text(row(found, jingheng), R.id.addres));
        click(row(found, jingheng));
        assertTrue(search.isFinishing());
        assertEquals(181, shadowOf(search).getResultCode());
        assertEquals(39.9178, shadowOf(search).getResultIntent().getDoubleExtra("lat", 0), 1e-6);

        // The picker receives the search result as if returning from the search it started, under
        // the same request intent.
        shadowOf(a).receiveResult(searchIntent, 181, shadowOf(search).getResultIntent());
        click(a, R.id.btn_title_right2);
        await(a::isFinishing);
        assertEquals("京衡律师事务所", shadowOf(a).getResultIntent().getStringExtra("building"));
        assertTrue(post(true, "app/userAttorneyApi/auth/findMyAddressList.app").toString().contains("金融大街18号B座6层"));
    }

    @Test
    public void withoutALocationFixAPlaceIsStillPickedFromTheListOrTheSearch() throws Exception {
        Bundle b = new Bundle();
        b.putString("type", "home");
        // The activity is only created at first, so location can be turned off on the map before
        // start and resume.
        ActivityController<LocationActivity> c = Robolectric.buildActivity(LocationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class).putExtras(b)).create();
        MapView map = c.get().findViewById(R.id.map);
        map.getMap().setMyLocationEnabled(false);   // location is off: no fix arrives
        LocationActivity a = c.start().postCreate(null).resume().visible().get();
        RecyclerView list = a.findViewById(R.id.recycler);
        await(() -> list.getAdapter().getItemCount() > 0 && row(list, 0) != null);
        // With no fix, no marker is placed on the map, yet the list has been filled.
        assertTrue(MapFinger.markers(map).isEmpty());

        click(row(list, 0));
        // Tapping a row must move the camera to that place's latitude.
        assertEquals(39.9055, MapFinger.camera(map).target.latitude, 1e-6);
        click(a, R.id.img_current);   // 我的位置: there is none yet
        // With no position yet, the my-location button must still leave the list showing rows.
        await(() -> row(list, 0) != null);

        click(a, R.id.seach_but);
        Intent searchIntent = started(a, MapSeacherActivity.class);
        Intent picked = new Intent().putExtra("lat", 39.9178).putExtra("lon", 116.3601).putExtra("title", "京衡律师事务所")
                .putExtra("polis", "北京市").putExtra("address", "北京市北京市西城区金融大街18号B座6层");
        // The hand-built result carries the extras the search screen returns, so the picker
        // handles it as a real pick.
        shadowOf(a).receiveResult(searchIntent, 181, picked);
        await(() -> row(list, 0) != null && "京衡律师事务所".equals(text(row(list, 0), R.id.city_name)));
        assertEquals(39.9178, MapFinger.camera(map).target.latitude, 1e-6);
        click(a, R.id.btn_title_right2);   // 确定
        // The result is checked right after the click, without waiting for the activity to finish.
        assertEquals(180, shadowOf(a).getResultCode());
        assertEquals("京衡律师事务所", shadowOf(a).getResultIntent().getStringExtra("building"));
    }

    @Test
    public void failedSearchOrGeocodeLeavesTheListsAsTheyWere() throws Exception {
        // AMap answers a failed search or reverse geocode (e.g. no network) with an error code and no result
        LocationActivity a = openHome();
        RecyclerView list = a.findViewById(R.id.recycler);
        await(() -> list.getAdapter().getItemCount() > 0 && row(list, 0) != null);
        // Calling both listeners directly with a null result must neither throw nor clear the list
        // that the earlier search filled.
        a.onRegeocodeSearched(null, 1804);
        a.onPoiSearched(null, 1804);
        assertEquals("天安门广场", text(row(list, 0), R.id.city_name));

        MapSeacherActivity search = start(MapSeacherActivity.class, null).get();
        ((EditText) search.findViewById(R.id.search)).setText("京衡");
        RecyclerView found = search.findViewById(R.id.recycler);
        await(() -> found.getAdapter().getItemCount() == 1 && row(found, 0) != null);
        // A failed search after a successful one must keep its single result row.
        search.onPoiSearched(null, 1804);
        assertEquals(1, found.getAdapter().getItemCount());
        assertEquals("京衡律师事务所", text(row(found, 0), R.id.city_name));
    }

    @Test
    public void existingAddressIsMovedByDraggingTheMap() throws Exception {
        login("13900000443");
        // An address is first created through the server, and its addressId is the entry the
        // picker then edits.
        String id = post(true, "app/userAttorneyApi/auth/changeAddress.app", "type", "company", "address", "北京市朝阳区建国路88号",
                "lat", "39.9063", "lon", "116.4702", "polis", "北京市", "city", "朝晖律师事务所")
                .getAsJsonObject("data").get("addressId").getAsString();
        Bundle b = new Bundle();
        b.putString("type", "company");
        b.putString("pageType", "modify");
        b.putString("id", id);
        b.putString("lat", "39.9063");
        b.putString("lon", "116.4702");
        b.putString("seachKey", "朝晖律师事务所");
        LocationActivity a = start(LocationActivity.class, b).get();
        // With pageType modify and an id, the right title button is expected to show the modify
        // label.
        assertEquals("修改", text(a.findViewById(R.id.title_bar), R.id.tv_title_right2));
        RecyclerView list = a.findViewById(R.id.recycler);
        // seachKey is expected to put the existing place in the first row once the list loads.
        await(() -> list.getAdapter().getItemCount() > 0 && row(list, 0) != null && "朝晖律师事务所".equals(text(row(list, 0), R.id.city_name)));

        // Moving the map centre must refill the list with places at the new point.
        MapFinger.dragCentreTo(a.findViewById(R.id.map), new LatLng(39.9087, 116.4605));   // 国贸大厦
        await(() -> row(list, 0) != null && "国贸大厦".equals(text(row(list, 0), R.id.city_name)));
        click(a, R.id.btn_title_right2);
        await(a::isFinishing);
        // The same id is stored as the company address id, and the list below must lose the old
        // name, so the edit replaced the entry instead of adding one.
        assertEquals(id, SharedUtils.getParam("gongsi_addresId", ""));
        String saved = post(true, "app/userAttorneyApi/auth/findMyAddressList.app").toString();
        assertTrue(saved, saved.contains("国贸大厦") && !saved.contains("朝晖律师事务所"));
    }
}
