/*
 * Shows a full-screen pager over a chat's images and videos, opened at the item the user tapped.
 * initView reads the list and the tapped path from the "mess" bundle. initData builds one page per
 * entry, using a video player for entries containing "mp4" and a zoomable image view for the rest,
 * and fills three parallel lists of pages, paths and is-video flags that MyPageAdapter holds. The
 * save button later reads the path and flag at the current index from the adapter, then downloads
 * the video or stores the image bitmap under the scys folder of external storage. Page changes and
 * each way of leaving call adapter.stopPlay.
 */
package com.telvefen.lawyerclient.activity.session;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.adapter.MyPageAdapter;
import com.quadevan.libary.base.activity.BaseActivity;
import com.quadevan.libary.util.app.BitmapUtils;
import com.hyphenate.easeui.utils.ImageLoadUtils;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.file.DownLoadUtil;
import com.quadevan.libary.view.MyVideo;
import com.quadevan.libary.view.PinchImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlayVideoOrImagActivity extends BaseActivity implements View.OnClickListener {


    private ViewPager view_page;
    /**
     * Entries from the chat. A video entry has the form video*cover followed by a comma and a
     * further part; an image entry is a plain path or URL.
     */
    private List<String> resList;
    private MyPageAdapter adapter;
    private DownLoadUtil downLoadUtil;
    /**
     * Path of the tapped item, reduced in initView to the same form that initData compares
     * against.
     */
    private String currentPath;
    private TextView tv_back;
    private RelativeLayout re_back;
    private TextView save;
    private int currentPosition;

    @Override
    public int findViewByLayout() {
        return R.layout.activity_play_video_or_imag;
    }

    @Override
    public void initView() {
        super.initView();
        Bundle bundle = getIntent().getBundleExtra("mess");
        resList = bundle.getStringArrayList("chatList");
        downLoadUtil = DownLoadUtil.get(this);
        save = findViewById(R.id.save);
        currentPath = bundle.getString("current");
        setSwipeBackEnable(false);
        tv_back = findViewById(R.id.tv_back);
        re_back = findViewById(R.id.re_back);
        // Video paths drop everything from the last comma, so "a.mp4*b.jpg,x" becomes
        // "a.mp4*b.jpg", which matches urlPath in initData.
        if (currentPath.indexOf("mp4") >= 0) {
            currentPath = currentPath.substring(0, currentPath.lastIndexOf(","));
        }
        // finish() does not return from this method: the remaining setup still runs, and initData
        // stops there when the activity is finishing.
        if (resList == null || resList.size() <= 0) {
            ToastUtils.showToast("无法查看图片或者视频", Toast.LENGTH_LONG);
            finish();
        }
        view_page = findViewById(R.id.view_page);
    }

    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD_MR1)
    @Override
    public void initData() {
        super.initData();
        if (isFinishing()) {
            return;
        }
        List<View> data = new ArrayList<>();
        List<String> path = new ArrayList<>();
        List<Boolean> pathType = new ArrayList<>();
        // Stays 0 when no entry matches the tapped path; if several entries match, the last one
        // wins.
        int defaultPosition = 0;
        for (int i = 0; i < resList.size(); i++) {
            RelativeLayout relativeLayout = new RelativeLayout(this);
            relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (resList.get(i).indexOf("mp4") >= 0) {
                //视频条目：去掉最后一个逗号之后的部分，剩下“视频地址*封面地址”
                String urlPath = resList.get(i).substring(0, resList.get(i).lastIndexOf(","));
                if (currentPath.equals(urlPath)) {
                    defaultPosition = i;
                }
                MyVideo video = new MyVideo(this);
                video.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // The video URL is the text before the first '*' and the cover is the text after
                // the last '*', so "a.mp4*b.jpg" gives "a.mp4" and "b.jpg".
                String realPath = urlPath.substring(0, urlPath.indexOf("*"));
                String picPath = urlPath.substring(urlPath.lastIndexOf("*") + 1, urlPath.length());
                // A cover of the literal text "null" means none was sent, so a frame taken by
                // MediaMetadataRetriever is saved as a file named cover in the scys folder and
                // used instead.
                if (picPath.equals("null")) {
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    media.setDataSource(realPath);
                    Bitmap bitmap = media.getFrameAtTime();
                    File file = BitmapUtils.saveFile(bitmap, Environment.getExternalStorageDirectory().getPath()+"/scys", "cover");
                    picPath = file.getPath();
                }
                video.setUp(realPath, "", 0);
                ImageLoadUtils.showImageView(this, R.drawable.ic_stub, picPath, video.thumbImageView);
                relativeLayout.addView(video);
                // path and pathType get one element per page, in the same order as data; the save
                // button relies on this when it indexes them by the current page.
                path.add(realPath);
                pathType.add(true);
            } else {
                if (currentPath.equals(resList.get(i))) {
                    defaultPosition = i;
                }
                PinchImageView imageView = new PinchImageView(this);
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Local files under an Android/data path show a thumbnail stored beside them. For
                // example, "/d/Android/data/p/img.jpg" loses its extension, splits into
                // "/d/Android/data/p/" and "img", and the viewer loads
                // "/d/Android/data/p/thumb_img".
                if (resList.get(i).indexOf("Android/data") >= 0) {
                    String url = resList.get(i);
                    url = url.substring(0, url.lastIndexOf("."));
                    String folder = url.substring(0, url.lastIndexOf("/") + 1);
                    String name = url.substring(url.lastIndexOf("/") + 1, url.length());
                    String thumbUrl = folder + "thumb_" + name;
                    ImageLoadUtils.showImageView(this, R.drawable.ic_stub, thumbUrl, imageView);
                } else {
                    ImageLoadUtils.showImageView(this, R.drawable.ic_stub, resList.get(i), imageView);
                }
                relativeLayout.addView(imageView);
                path.add(resList.get(i));
                pathType.add(false);
            }
            data.add(relativeLayout);
        }
        adapter = new MyPageAdapter(this, data, path, pathType);
        view_page.setAdapter(adapter);
        //在适配器设置完成后，跳转到点击的位置
        view_page.setCurrentItem(defaultPosition);
    }

    @Override
    public void addListener() {
        super.addListener();

        save.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        re_back.setOnClickListener(this);
        view_page.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // On every page change, the newly selected position is handed to the adapter's
                // stopPlay.
                adapter.stopPlay(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save:
                //保存当前页的视频或图片
                currentPosition = view_page.getCurrentItem();
                String url = adapter.getPath().get(currentPosition);
                // A true flag marks a video page, which is downloaded to the scys folder under
                // "lvbaobao_" plus the current milliseconds, with an .mp4 suffix.
                if (adapter.getType().get(currentPosition)) {
                    String sDCardDir = Environment.getExternalStorageDirectory().getPath()+"/scys";
                    String currentTime = System.currentTimeMillis() + "";
                    currentTime = "lvbaobao_" + currentTime;
                    ToastUtils.showToast("开始下载", Toast.LENGTH_LONG);
                    downLoadUtil.download(url, sDCardDir, currentTime + ".mp4", new DownLoadUtil.OnDownloadListener() {
                        @Override
                        public void onDownloadSuccess(File file) {
                            ToastUtils.showToast("视频保存至" + file.getPath(), Toast.LENGTH_LONG);
                            // The media-scanner broadcast makes the saved file visible to gallery
                            // apps.
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri uri = Uri.fromFile(new File(file.getPath()));
                            intent.setData(uri);
                            sendBroadcast(intent);
                        }

                        @Override
                        public void onDownloading(int progress) {
                            Log.v("map", "下载进度=" + progress);
                        }

                        @Override
                        public void onDownloadFailed() {
                            Log.v("map", "下载失败=");
                        }
                    });
                } else {
                    // Image pages are fetched as a bitmap through the image loader, written as a
                    // .jpg with the same naming, and announced to the media scanner in the same
                    // way.
                    ImageLoadUtils.getBitmap(this, R.drawable.ic_stub, url, new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            String sDCardDir = Environment.getExternalStorageDirectory().getPath()+"/scys";
                            String currentTime = System.currentTimeMillis() + "";
                            currentTime = "lvbaobao_" + currentTime;
                            File file = BitmapUtils.saveFile(bitmap, sDCardDir, currentTime + ".jpg");
                            ToastUtils.showToast("图片保存至" + file.getPath(), Toast.LENGTH_LONG);
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri uri = Uri.fromFile(new File(file.getPath()));
                            intent.setData(uri);
                            sendBroadcast(intent);
                        }
                    });
                }
                break;
            case R.id.tv_back:
                finish();
                // stopPlay gets -1 when the viewer is closed, instead of a page index as when
                // switching pages.
                adapter.stopPlay(-1);

                break;
            case R.id.re_back:
                finish();
                adapter.stopPlay(-1);

                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The system back press closes the viewer the same way as the two back controls, calling
        // stopPlay(-1) after the base handling.
        adapter.stopPlay(-1);
    }

}
