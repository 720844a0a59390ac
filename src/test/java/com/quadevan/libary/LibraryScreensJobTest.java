package com.quadevan.libary;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quadevan.libary.layout.controller.LeadActivity;
import com.quadevan.libary.layout.controller.PictureActivity;
import com.quadevan.libary.layout.controller.QRcodeActivity;
import com.quadevan.libary.layout.user.HeadPortraitActivity;
import com.quadevan.libary.view.DropMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryScreensJobTest {

    /** The caller's head-picture screen: on permission it opens the picker, then uploads what comes back. */
    public static class Head extends HeadPortraitActivity {
        String url;
        Bitmap bitmap;

        @Override
        public int findViewByLayout() {
            return android.R.layout.simple_list_item_1;
        }

        void change() {
            RequsetPermission();
        }

        @Override
        protected void PermissionSucce() {
            ResultLisener();
            startActivity(new Intent(this, PictureActivity.class));
        }

        @Override
        protected void ImagResultSuccess(Bitmap bitmap, File file) {
            this.bitmap = bitmap;
            uploadMultiFile.SingleUploadFile(url, null, null, file, "headImgFile");
        }
    }

    /** The caller's guide: three pages of its own. */
    public static class Guide extends LeadActivity {
        int mains;

        @Override
        public void initData() {
            super.initData();
            List<ImageView> pages = new ArrayList<>();
            for (int i = 0; i < 3; i++) pages.add(new ImageView(this));
            initViewPage(pages);
        }

        @Override
        protected void insertMain() {
            mains++;
        }
    }

    public static class Host extends Activity {
        DropMenu menu;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            menu = new DropMenu(this);
            setContentView(menu, new ViewGroup.LayoutParams(-1, 120));
        }
    }

    private static void tap(View v) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(v.isShown());
        assertTrue(v.getWidth() > 0 && v.getHeight() > 0);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void headPictureFromTheGalleryIsUploaded() throws Exception {
        try (LocalServer server = new LocalServer(hit -> new LocalServer.Reply(200, "{\"resultState\":\"1\"}"))) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
            Head head = Robolectric.buildActivity(Head.class).setup().get();
            head.url = server.url("/head");
            head.change();
            Intent open = shadowOf(head).getNextStartedActivity();
            assertEquals(PictureActivity.class.getName(), open.getComponent().getClassName());

            PictureActivity picture = Robolectric.buildActivity(PictureActivity.class, open).setup().get();
            Intent pick = shadowOf(picture).getNextStartedActivity();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            File png = new File(head.getCacheDir(), "pick.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(picture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
            assertTrue(picture.isFinishing());
            assertEquals(8, head.bitmap.getWidth());

            LocalServer.awaitOnMain(head::isFinishing);
            assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
            assertTrue(server.hits.get(0).body.contains("name=\"headImgFile\"; filename=\"picture_"));
        }
    }

    @Test
    public void guideButtonShowsOnTheLastPageAndEntersMain() {
        Guide guide = Robolectric.buildActivity(Guide.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.view_page);
        View button = guide.findViewById(R.id.button);
        assertFalse(button.isShown());
        pager.setCurrentItem(2);
        tap(button);
        assertEquals(1, guide.mains);
        pager.setCurrentItem(1);
        assertFalse(button.isShown());
    }

    @Test
    public void qrCodeDecodesToTheId() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRcodeActivity.class).putExtra("id", "user-10086");
        QRcodeActivity qr = Robolectric.buildActivity(QRcodeActivity.class, intent).setup().get();
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrimg)).getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        assertEquals("user-10086", new QRCodeReader().decode(image).getText());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void dropMenuReportsAndMarksTheChosenItems() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        DropMenu.DropMenuEntity.childMenu<String> chaoyang = new DropMenu.DropMenuEntity.childMenu<>();
        chaoyang.setMenuName("朝阳");
        DropMenu.DropMenuEntity.childMenu<String> haidian = new DropMenu.DropMenuEntity.childMenu<>();
        haidian.setMenuName("海淀");
        DropMenu.DropMenuEntity<String> beijing = new DropMenu.DropMenuEntity<>();
        beijing.setMenuName("北京");
        beijing.setChild(Arrays.asList(chaoyang, haidian));
        DropMenu.DropMenuBean<String> area = new DropMenu.DropMenuBean<>();
        area.setHeaderName("区域");
        area.setMenuContent(Collections.singletonList(beijing));
        List<Object[]> clicks = new ArrayList<>();
        host.menu.setOnMenuClickLisener((DropMenu.OnMenuClickLisener<String>) (head, entity, child) ->
                clicks.add(new Object[]{head, entity, child}));
        host.menu.setData((List) Collections.singletonList(area));

        ViewGroup tab = (ViewGroup) host.menu.getChildAt(0);
        tap(tab);
        CheckBox box = (CheckBox) tab.getChildAt(0);
        assertTrue(box.isChecked());
        ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ViewGroup one = popup.findViewById(R.id.menu_item_one);
        tap(one.getChildAt(0));
        assertSame(beijing, clicks.get(0)[1]);
        assertTrue(beijing.isSelect());
        assertEquals(Color.parseColor("#29A1F7"), ((TextView) one.getChildAt(0)).getCurrentTextColor());

        ViewGroup two = popup.findViewById(R.id.menu_item_two);
        tap(two.getChildAt(0));
        assertEquals(2, clicks.size());
        assertEquals(0, clicks.get(1)[0]);
        assertNull(clicks.get(1)[1]);
        assertSame(chaoyang, clicks.get(1)[2]);
        assertTrue(chaoyang.isSelect());
        assertFalse(haidian.isSelect());
        assertEquals("朝阳", box.getText().toString());
        assertFalse(box.isChecked());
    }
}
