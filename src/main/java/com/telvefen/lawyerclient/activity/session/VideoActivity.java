/*
 * Opens a full-screen recorder that allows only video recording. When a recording finishes, it
 * saves the first frame as a JPEG cover in the same external-storage folder as the video and
 * returns both paths to the caller under result code 120. The left and right buttons close the
 * screen without a result, and resume and pause are forwarded to the camera view.
 */
package com.telvefen.lawyerclient.activity.session;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;

import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.telvefen.lawyerclient.R;
import com.quadevan.libary.base.activity.BaseActivity;
import com.quadevan.libary.util.app.BitmapUtils;

import java.io.File;

public class VideoActivity extends BaseActivity {

    private JCameraView jCameraView;
    private String videoPath;

    @Override
    public int findViewByLayout() {
        return R.layout.activity_video;
    }

    @Override
    public void initView() {
        super.initView();
        // Turns off the base activity's swipe-to-close for this screen.
        setSwipeBackEnable(false);
        jCameraView = findViewById(R.id.jcameraview);
        setStateColor(true);
        setImmerseLayout(jCameraView);

        //设置视频保存路径
        jCameraView.setSaveVideoPath(Environment.getExternalStorageDirectory().getPath() + "/scys");
        // Only the record button state is enabled, so captureSuccess is not expected to do any
        // work here.
        jCameraView.setFeatures(JCameraView.BUTTON_STATE_ONLY_RECORDER);
        jCameraView.setMediaQuality(1600000);

        // Both error callbacks are empty, so on an error the screen stays open and shows no
        // message.
        jCameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
            }

            @Override
            public void AudioPermissionError() {
            }
        });
        //JCameraView监听
        jCameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {

            }

            //录制完成
            /**
             * @param url      视频地址
             * @param firstImg 第一帧
             */
            @Override
            public void recordSuccess(String url, Bitmap firstImg) {
                //录制成功，保存封面并返回结果
                videoPath = url;
                // The millisecond timestamp gives each cover file a distinct name.
                String poster = "cover_" + System.currentTimeMillis() + ".jpg";
                File file = BitmapUtils.saveFile(firstImg, Environment.getExternalStorageDirectory().getPath() + "/scys", poster);
                // A result is set and the screen closed only when a video path was delivered.
                if (videoPath != null) {
                    Intent intent = new Intent();
                    Bundle b = new Bundle();
                    b.putString("videoPath", videoPath);
                    // The caller reads the cover path under the key "cove" and the video under
                    // "videoPath".
                    b.putString("cove", file.getPath());
                    intent.putExtras(b);
                    // Callers must check for result code 120, not RESULT_OK.
                    setResult(120, intent);
                    finish();
                }
            }
        });

        jCameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                // Finishing without setResult returns RESULT_CANCELED with no data.
                finish();
            }
        });
        jCameraView.setRightClickListener(new ClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });


    }


    @Override
    protected void onResume() {
        super.onResume();
        // Passes the activity lifecycle on to the camera view.
        jCameraView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        jCameraView.onPause();
    }
}
