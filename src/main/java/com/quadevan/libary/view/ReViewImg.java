/*
 * Shows a set of images full screen inside a dialog, with a swipeable pager, a page counter and an
 * optional long-press save menu. A constructor builds one PinchImageView for each image, either
 * from resource ids or from address strings, and wraps them in MyPagerAdapter. Show then attaches
 * that adapter to the dialog's pager at the given page. currentImag holds the bitmap a save will
 * write, and it is refreshed on each page change when strings were given. Saving needs the storage
 * permissions; if they are missing, a request is made and permissionGranted performs the save once
 * they are granted.
 */
package com.quadevan.libary.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.quadevan.libary.R;
import com.quadevan.libary.base.dialog.QyDialog;
import com.quadevan.libary.util.app.BitmapUtils;
import com.hyphenate.easeui.utils.ImageLoadUtils;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.permissions.PermissionListener;
import com.quadevan.libary.util.permissions.PermissionsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReViewImg implements PermissionListener {

    private Context context;
    /**
     * The bitmap written by the save action. Show first sets it from the page's drawable, and when
     * addresses were given it is replaced by the loaded bitmap.
     */
    private Bitmap currentImag;

    /**
     * Pages are the prebuilt views in mList, so instantiateItem only attaches them and no views
     * are created while paging.
     */
    public class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view = mList.get(position);

            // A view still attached to another parent cannot be added again, so it is detached
            // first.
            ViewGroup viewParent = (ViewGroup) view.getParent();
            if (viewParent != null) {
                viewParent.removeView(view);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A single tap anywhere on the image closes the whole viewer.
                    dialog.dismiss();
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Until setDownload is called, qyDialog is null and a long press opens
                    // nothing.
                    if (qyDialog != null) {
                        qyDialog.Show(Gravity.BOTTOM, R.style.AnimBottom);
                        qyDialog.setOnclickLinsener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (view.getId() == R.id.tv_save) {
                                    // If the permission is already held, the image is saved at
                                    // once. Otherwise the permission is requested, and
                                    // permissionGranted does the save when the result arrives.
                                    if (PermissionsUtil.hasPermission(context, permsPhoto)) {
                                        if (currentImag != null) {
                                            // Files go to a scys folder under external storage,
                                            // named after the current time in milliseconds with a
                                            // .jpg suffix.
                                            String imgeCacheDir = Environment.getExternalStorageDirectory().getPath() + "/scys";
                                            long millis = System.currentTimeMillis();
                                            File file = BitmapUtils.saveFile(currentImag, imgeCacheDir, millis + ".jpg");
                                            ToastUtils.showToast("图片保存至" + file.getPath(), Toast.LENGTH_LONG);
                                            // The media scanner broadcast makes the new file
                                            // visible to gallery apps.
                                            Intent mediaIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                                            Uri uri = Uri.fromFile(new File(file.getPath()));
                                            mediaIntent.setData(uri);
                                            context.sendBroadcast(mediaIntent);
                                        }
                                    } else {
                                        // The context must be an Activity here, because it is cast
                                        // for the permission request.
                                        PermissionsUtil.requestPermission((Activity) context, ReViewImg.this, permsPhoto);
                                    }
                                    // The menu closes both after a save and after a permission
                                    // request.
                                    qyDialog.CloseDialog();
                                } else if (view.getId() == R.id.tv_cancel) {
                                    qyDialog.CloseDialog();
                                }
                            }
                        }, R.id.tv_save, R.id.tv_cancel);
                    }
                    // With the save menu open the long press is consumed, so no click follows on
                    // release to close the viewer; otherwise the normal click handling still runs.
                    return qyDialog != null;
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This only detaches the view; it stays in mList and is reused when its page comes
            // back.
            container.removeView(mList.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // This works because instantiateItem returns the page view itself as the page key.
            return view == object;
        }
    }

    /**
     * Image addresses. This stays null when the viewer is built from resource ids, and Show and
     * the page listener check for null to skip loading bitmaps.
     */
    private List<String> data;

    //定义PagerAdapter
    private MyPagerAdapter adapter;

    /**
     * One view per image, in input order, so a page index is also an index into data.
     */
    private List<ImageView> mList = new ArrayList<ImageView>();

    //图片翻页
    private ViewPager viewPager;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    //当前页数量的显示
    private TextView text_count;

    private QyDialog qyDialog;

    //权限申请
    private String[] permsPhoto = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};


    /**
     * Builds the pages from drawable resource ids. data stays null, so currentImag is never loaded
     * from an address.
     */
    public ReViewImg(Context context, List<Integer> list, String title) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
        // The dialog is created here, but it is shown and given its layout only in Show.
        dialog = builder.create();
        for (int i = 0; i < list.size(); i++) {
            PinchImageView imageView = new PinchImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoadUtils.showImageView(list.get(i), imageView);
            mList.add(imageView);
        }
        //适配器创建
        adapter = new MyPagerAdapter();

    }

    public ReViewImg(Context context, List<String> data) {
        this.context = context;
        this.data = data;

        builder = new AlertDialog.Builder(context);
        dialog = builder.create();
        for (int i = 0; i < data.size(); i++) {
            PinchImageView imageView = new PinchImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoadUtils.showImageView(context, R.drawable.ic_stub, data.get(i), imageView);
            mList.add(imageView);
        }
        //适配器创建
        adapter = new MyPagerAdapter();
    }

    /*
     保存图片 弹窗
     */
    public void setDownload(Context context) {
        // The menu is inflated from save_imag_dialog, and its tv_save and tv_cancel views are the
        // ones handled in the long-press listener.
        qyDialog = new QyDialog(context, R.layout.save_imag_dialog, R.style.dialog);
    }

    /**
     * position is zero-based and must be a valid index into mList.
     */
    public void Show(int position) {
        // The dialog is shown before setContentView, and the pager and counter are then looked up
        // in its window.
        dialog.show();
        Window window = dialog.getWindow();

        window.setContentView(R.layout.review_img_layout);
        //查找xml中的控件

        //设置viewpager的适配器
        viewPager = window.findViewById(R.id.view_page);
        text_count = window.findViewById(R.id.text_count);
        viewPager.setAdapter(adapter);
        // The page's drawable must already be a BitmapDrawable here. This gives a bitmap to save
        // before any address load finishes.
        currentImag = ((BitmapDrawable) mList.get(position).getDrawable()).getBitmap();
        // The page-change listener is added only later, so the counter and bitmap for the start
        // page are set here directly.
        viewPager.setCurrentItem(position);

        //图片资源id构造时没有网络地址可加载
        if (data != null) {
            // Loads the start page's bitmap asynchronously. Until it arrives, currentImag keeps
            // the drawable's bitmap.
            ImageLoadUtils.getBitmap(context, R.drawable.ic_stub, data.get(position), new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    currentImag = resource;
                }
            });
        }

//        设置全屏
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(lp);
        // The background is fully transparent, so only the layout's own content shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
        //初始化textCount
        text_count.setText("" + (position + 1) + "/" + mList.size());
        //滑动监听
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                              @Override
                                              public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                              }

                                              @Override
                                              public void onPageSelected(int position) {
                                                  // The same one-based counter as for the start page,
                                                  // updated for the newly selected page.
                                                  text_count.setText("" + (position + 1) + "/" + mList.size());

                                                  if (data != null) {
                                                      // Once the newly selected page's bitmap has loaded,
                                                      // it becomes the save target.
                                                      ImageLoadUtils.getBitmap(context, R.drawable.ic_stub, data.get(position), new SimpleTarget<Bitmap>() {

                                                          @Override
                                                          public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                                              currentImag = resource;
                                                          }
                                                      });
                                                  }
                                              }

                                              @Override
                                              public void onPageScrollStateChanged(int state) {

                                              }
                                          }
        );


    }

    @Override
    public void permissionGranted(@NonNull String[] permissions) {
        // Called after the permission request made from the long-press menu. It performs the same
        // save with whatever currentImag holds at that moment.
        if(currentImag!=null){
            String imgeCacheDir = Environment.getExternalStorageDirectory().getPath()+"/scys";
            long millis = System.currentTimeMillis();
            File file = BitmapUtils.saveFile(currentImag, imgeCacheDir, millis+".jpg");
            ToastUtils.showToast("图片保存至"+file.getPath(), Toast.LENGTH_LONG);
            Intent mediaIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            Uri uri = Uri.fromFile(new File(file.getPath()));
            mediaIntent.setData(uri);
            context.sendBroadcast(mediaIntent);

        }

    }

    @Override
    public void permissionDenied(@NonNull String[] permissions) {
        // Nothing is saved when the storage permission is refused.
        ToastUtils.showToast("权限不足", Toast.LENGTH_LONG);
    }
}
