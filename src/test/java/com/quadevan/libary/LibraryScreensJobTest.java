/*
 * Runs the library's screens and views under Robolectric, each through a subclass or host activity
 * declared here: head-picture pick and upload, the guide pager, QR code rendering, the drop-down
 * menu, fragment visibility in the measuring pager, the looping banner and the image viewer. tap
 * is the shared way to click. It runs pending main-looper work and demands a shown, laid-out view,
 * so a click on a hidden or unmeasured view fails the test rather than passing. The upload test
 * talks to a LocalServer and waits for the reply on the main looper.
 */
package com.quadevan.libary;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quadevan.libary.layout.controller.LeadActivity;
import com.quadevan.libary.layout.controller.PictureActivity;
import com.quadevan.libary.layout.controller.QRcodeActivity;
import com.quadevan.libary.base.fragment.BaseFrament;
import com.quadevan.libary.layout.user.HeadPortraitActivity;
import com.quadevan.libary.util.app.ViewPagerUtil;
import com.quadevan.libary.view.DropMenu;
import com.quadevan.libary.view.MeasureHightViewPager;
import com.quadevan.libary.view.ReViewImg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryScreensJobTest {

    /** The caller's head-picture screen: on permission it opens the picker, then uploads what comes back. */
    public static class Head extends HeadPortraitActivity {
        /**
         * The upload address, set by the test before change(); ImagResultSuccess sends the file
         * here.
         */
        String url;
        /**
         * Keeps the last delivered image so the test can check its width.
         */
        Bitmap bitmap;

        @Override
        public int findViewByLayout() {
            return android.R.layout.simple_list_item_1;
        }

        void change() {
            // With the permissions granted beforehand, the test expects this to lead to
            // PermissionSucce and the picker activity.
            RequsetPermission();
        }

        @Override
        protected void PermissionSucce() {
            // ResultLisener runs before PictureActivity is started; the test then expects the
            // picked image to arrive in ImagResultSuccess.
            ResultLisener();
            startActivity(new Intent(this, PictureActivity.class));
        }

        @Override
        protected void ImagResultSuccess(Bitmap bitmap, File file) {
            this.bitmap = bitmap;
            // Params and headers are null and the form field is "headImgFile", which the test
            // later looks for in the request body.
            uploadMultiFile.SingleUploadFile(url, null, null, file, "headImgFile");
        }
    }

    /** The caller's guide: three pages of its own. */
    public static class Guide extends LeadActivity {
        /**
         * Counts insertMain calls so the test can see the last-page button entered main exactly
         * once.
         */
        int mains;

        @Override
        public void initData() {
            super.initData();
            List<ImageView> pages = new ArrayList<>();
            // Three pages, so the last page has index 2.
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
            // -1 is MATCH_PARENT; the 120 px height gives the menu a non-zero size, which tap
            // requires.
            setContentView(menu, new ViewGroup.LayoutParams(-1, 120));
        }
    }

    /** A page that records the view it was last shown on. */
    public static class Page extends BaseFrament {
        View shownOn;

        @Override
        public int findViewByLayout() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void onFragmentVisibleChange(boolean isVisibleToUser) {
            // Records only when the page becomes visible, so a stale view here shows the
            // visibility hook was not called again.
            if (isVisibleToUser) shownOn = getView();
        }
    }

    /** Three pages in the library's measuring pager; the adapter makes a page each time it is asked for one. */
    public static class Pages extends FragmentActivity {
        /**
         * One entry per getItem call; its size tells the test how many pages were actually
         * created.
         */
        final List<Page> made = new ArrayList<>();
        MeasureHightViewPager pager;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            pager = new MeasureHightViewPager(this);
            // FragmentPagerAdapter needs its container to have an id and uses it to find existing
            // fragments again by tag.
            pager.setId(R.id.view_page);
            setContentView(pager);
            pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    // A new page on every call; pages the fragment manager still holds are reused
                    // without calling getItem, so made grows only for pages created for the first
                    // time.
                    Page page = new Page();
                    made.add(page);
                    return page;
                }

                @Override
                public int getCount() {
                    return 3;
                }
            });
        }
    }

    /** A banner pager with its dots, as the caller's screens lay it out. */
    public static class Banner extends Activity {
        ViewPager pager;
        LinearLayout dots;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            pager = new ViewPager(this);
            pager.setId(R.id.view_page);
            dots = new LinearLayout(this);
            // A fixed 150 px height gives the pager a size before any images are set; the dots row
            // goes below it.
            root.addView(pager, new LinearLayout.LayoutParams(-1, 150));
            root.addView(dots);
            setContentView(root);
        }
    }

    /**
     * Builds one banner item: the drawable to show and a name the test uses to read back the page
     * order.
     */
    private static ViewPagerUtil.LoopBean<String> bean(int resId, String name) {
        ViewPagerUtil.LoopBean<String> bean = new ViewPagerUtil.LoopBean<>();
        bean.setResId(resId);
        bean.setT(name);
        return bean;
    }

    private static void tap(View v) {
        // Runs pending layout and posted work first so the view is measured before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(v.isShown());
        assertTrue(v.getWidth() > 0 && v.getHeight() > 0);
        v.performClick();
        // Lets whatever the click posted, such as a popup or a page change, run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void headPictureFromTheGalleryIsUploaded() throws Exception {
        // Every request is answered with the same success JSON.
        try (LocalServer server = new LocalServer(hit -> new LocalServer.Reply(200, "{\"resultState\":\"1\"}"))) {
            // The permissions are granted up front, so no prompt is shown and the permission
            // request can succeed straight away.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
            Head head = Robolectric.buildActivity(Head.class).setup().get();
            head.url = server.url("/head");
            head.change();
            Intent open = shadowOf(head).getNextStartedActivity();
            assertEquals(PictureActivity.class.getName(), open.getComponent().getClassName());

            // Builds the picker from the exact intent Head started, as the system would.
            PictureActivity picture = Robolectric.buildActivity(PictureActivity.class, open).setup().get();
            Intent pick = shadowOf(picture).getNextStartedActivity();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            // Writes a real 8x6 PNG so the picker has an image to decode.
            File png = new File(head.getCacheDir(), "pick.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Delivers the file as the gallery's answer to the GET_CONTENT request.
            shadowOf(picture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
            assertTrue(picture.isFinishing());
            // A width of 8 shows the decoded image, not some other bitmap, reached Head.
            assertEquals(8, head.bitmap.getWidth());

            // The upload reply comes back on OkHttp's threads, so the main looper is run until
            // Head has finished.
            LocalServer.awaitOnMain(head::isFinishing);
            assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
            // The part's filename begins with picture_ rather than pick.png, so the file sent is
            // one the library named itself.
            assertTrue(server.hits.get(0).body.contains("name=\"headImgFile\"; filename=\"picture_"));
        }
    }

    @Test
    public void guideButtonShowsOnTheLastPageAndEntersMain() {
        Guide guide = Robolectric.buildActivity(Guide.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.view_page);
        View button = guide.findViewById(R.id.button);
        // The enter button is hidden on the first page.
        assertFalse(button.isShown());
        // Index 2 is the last of the three pages, where the button must be shown; tap checks that
        // before clicking.
        pager.setCurrentItem(2);
        tap(button);
        assertEquals(1, guide.mains);
        pager.setCurrentItem(1);
        // Moving back off the last page hides the button again.
        assertFalse(button.isShown());
    }

    @Test
    public void qrCodeDecodesToTheId() throws Exception {
        // The id passed in the intent is what the rendered QR image must encode.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRcodeActivity.class).putExtra("id", "user-10086");
        QRcodeActivity qr = Robolectric.buildActivity(QRcodeActivity.class, intent).setup().get();
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrimg)).getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // Copies the ImageView's bitmap into an ARGB pixel array, the form RGBLuminanceSource
        // reads.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // HybridBinarizer turns the luminance into black and white so QRCodeReader can find the
        // code; decode throws if no code is found.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        assertEquals("user-10086", new QRCodeReader().decode(image).getText());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void dropMenuReportsAndMarksTheChosenItems() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // One header with one parent entry holding two children, enough to check both the first
        // and second menu levels.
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
        // Each click records its three arguments in order: the header position, the parent entry
        // and the child.
        host.menu.setOnMenuClickLisener((DropMenu.OnMenuClickLisener<String>) (head, entity, child) ->
                clicks.add(new Object[]{head, entity, child}));
        // The raw List cast is what the warning suppression on this test covers.
        host.menu.setData((List) Collections.singletonList(area));

        // The menu's first child is the header's tab, and the tab's first child is its checkbox.
        ViewGroup tab = (ViewGroup) host.menu.getChildAt(0);
        tap(tab);
        CheckBox box = (CheckBox) tab.getChildAt(0);
        // Opening the tab checks its box and shows a popup; the popup's content view is read from
        // the latest popup window.
        assertTrue(box.isChecked());
        ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ViewGroup one = popup.findViewById(R.id.menu_item_one);
        // Clicking the first parent entry reports the entry in the second slot, marks it selected
        // and colours its text #29A1F7.
        tap(one.getChildAt(0));
        assertSame(beijing, clicks.get(0)[1]);
        assertTrue(beijing.isSelect());
        assertEquals(Color.parseColor("#29A1F7"), ((TextView) one.getChildAt(0)).getCurrentTextColor());

        ViewGroup two = popup.findViewById(R.id.menu_item_two);
        // Clicking the first child in the second list gives a second report. It carries header
        // position 0, a null parent and the chosen child.
        tap(two.getChildAt(0));
        assertEquals(2, clicks.size());
        assertEquals(0, clicks.get(1)[0]);
        assertNull(clicks.get(1)[1]);
        assertSame(chaoyang, clicks.get(1)[2]);
        assertTrue(chaoyang.isSelect());
        // Only the clicked child is marked selected; its sibling stays unselected.
        assertFalse(haidian.isSelect());
        // After a child is chosen, the tab shows the child's name and its box is unchecked again.
        assertEquals("朝阳", box.getText().toString());
        assertFalse(box.isChecked());
    }

    @Test
    public void pagerMakesEachPageOnceAndAReattachedPageIsShownOnItsNewView() {
        Pages host = Robolectric.buildActivity(Pages.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With the pager's default offscreen limit of one, only pages 0 and 1 are created at
        // first, and page 0 is the visible one.
        assertEquals(2, host.made.size());
        Page first = host.made.get(0);
        View old = first.getView();
        assertSame(old, first.shownOn);

        // Jumping to page 2 without scrolling drops page 0's view; coming back to 0 builds that
        // view again.
        host.pager.setCurrentItem(2, false);
        host.pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Only page 2 is new, so page 0 was reused, not made again.
        assertEquals(3, host.made.size());
        assertNotSame(old, first.getView());
        // The reused page has a new view, and the visibility hook recorded that new view.
        assertSame(first.getView(), first.shownOn);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void bannerLoopsThroughItsImagesAndTakesFewerImagesLater() {
        Banner host = Robolectric.buildActivity(Banner.class).setup().get();
        ViewPagerUtil util = new ViewPagerUtil(host, host.pager, host.dots, R.drawable.pager_point_select_red);
        // Three items named a, b and c.
        util.setData((List) Arrays.asList(bean(R.drawable.back, "a"), bean(R.drawable.banner_my, "b"),
                bean(R.drawable.ic_stub, "c")));
        shadowOf(Looper.getMainLooper()).idle();
        List<ViewPagerUtil.LoopBean> pages = util.getAdapter().getmList();
        List<Object> names = new ArrayList<>();
        for (ViewPagerUtil.LoopBean page : pages) names.add(page.getT());
        // The adapter wraps the list with the last item in front and the first at the end: c a b c
        // a, five pages for three items.
        assertEquals(Arrays.asList("c", "a", "b", "c", "a"), names);
        // The two extra pages show the real drawables of c and a, so the wrap-around jump shows no
        // blank page.
        assertEquals(R.drawable.ic_stub, shadowOf(((ImageView) pages.get(0).getView()).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.back, shadowOf(((ImageView) pages.get(4).getView()).getDrawable()).getCreatedFromResId());
        // There is one dot per real item, not per page.
        assertEquals(3, host.dots.getChildCount());

        // The pager is left on page 3, past the end of the one-item list set next.
        host.pager.setCurrentItem(3, false);
        util.setData((List) Collections.singletonList(bean(R.drawable.banner_my, "d")));
        shadowOf(Looper.getMainLooper()).idle();
        // With a single item the pager holds just one page, and it is the adapter's first item
        // view.
        assertEquals(1, host.pager.getChildCount());
        assertSame(util.getAdapter().getmList().get(0).getView(), host.pager.getChildAt(0));
        // Ends the banner's looping before the test returns.
        util.stopLoop();
    }

    @Test
    public void imageViewerCountsFromTheShownPageAndALongPressKeepsItOpenForTheSaveMenu() {
        Banner host = Robolectric.buildActivity(Banner.class).setup().get();
        // Three drawables, no image URL prefix, and the host activity as the download target.
        ReViewImg viewer = new ReViewImg(host, Arrays.asList(R.drawable.back, R.drawable.banner_my, R.drawable.ic_stub), "");
        viewer.setDownload(host);
        // Opening at index 2, the third image, gives the counter "3/3", since it counts from 1.
        viewer.Show(2);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("3/3", ((TextView) dialog.findViewById(R.id.text_count)).getText().toString());

        ViewPager pager = dialog.findViewById(R.id.view_page);
        View page = null;
        // The page on screen is the child whose left edge equals the pager's scroll position.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) page = pager.getChildAt(i);
        }
        long down = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // Advancing the clock 300 ms past the long-press timeout before lifting makes the press a
        // long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 300));
        page.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The long press leaves the viewer open and shows a second, separate dialog, the save
        // menu.
        assertTrue(dialog.isShowing());
        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, menu);
        assertTrue(menu.isShowing());
    }
}
