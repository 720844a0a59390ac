/*
 * Records microphone audio to an AMR-NB file while a press-to-speak button is held, and uses this
 * view as the on-screen recording hint. onPressToSpeakBtnTouch drives the whole flow. ACTION_DOWN
 * calls startRecording and ACTION_MOVE swaps the hint text depending on whether the finger is
 * above the button. ACTION_UP either discards the file or stops the recording and reports its path
 * and length through EaseVoiceRecorderCallback. The recorder, voiceFile and startTime fields carry
 * one recording from start to stop. releaseRecorder nulls the recorder, so a null recorder means
 * nothing is recording.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadevan.libary.R;

import java.io.File;

/**
 * 按住说话时显示的录音提示，并负责录音（AMR 文件）。上滑松开取消。
 */
public class EaseVoiceRecorderView extends RelativeLayout {
    private static final String TAG = "EaseVoiceRecorderView";
    /**
     * Shows either the normal recording hint or the release-to-cancel text, switched on each
     * ACTION_MOVE.
     */
    private final TextView hintView;
    private MediaRecorder recorder;
    private File voiceFile;
    /**
     * Wall-clock milliseconds taken right after recorder.start() succeeds; stopRecording subtracts
     * it to get whole seconds.
     */
    private long startTime;

    public EaseVoiceRecorderView(Context context) {
        this(context, null);
    }

    public EaseVoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ease_widget_voice_recorder, this);
        hintView = findViewById(R.id.ease_recording_hint);
    }

    /**
     * 由“按住说话”按钮的触摸事件驱动：按下开始录音，松开结束并回调，手指移出按钮上方松开则丢弃。
     */
    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback recorderCallback) {
        // A negative event Y is taken as the finger having slid above the top of the button; MOVE
        // uses it for the hint and UP uses it to decide between discarding and keeping.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                startRecording();
                return true;
            case MotionEvent.ACTION_MOVE:
                hintView.setText(event.getY() < 0 ? R.string.ease_release_to_cancel : R.string.ease_recording_hint);
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                if (event.getY() < 0) {
                    discardRecording();
                } else {
                    int seconds = stopRecording();
                    // stopRecording returns 0 both when no recorder was running and when the clip
                    // was under one second, so neither case reaches the callback.
                    if (seconds > 0 && recorderCallback != null) {
                        recorderCallback.onVoiceRecordComplete(voiceFile.getPath(), seconds);
                    }
                }
                return true;
            // Any other action, such as ACTION_CANCEL, clears the pressed state and throws the
            // recording away.
            default:
                v.setPressed(false);
                discardRecording();
                return false;
        }
    }

    private void startRecording() {
        // Discarding first stops and deletes any recording left from an earlier press before
        // voiceFile is replaced.
        discardRecording();
        // getExternalFilesDir can return null when external storage is unavailable, so an internal
        // voice folder is used instead.
        File dir = getContext().getExternalFilesDir("voice");
        if (dir == null) {
            dir = new File(getContext().getFilesDir(), "voice");
        }
        dir.mkdirs();
        voiceFile = new File(dir, "voice_" + System.currentTimeMillis() + ".amr");
        hintView.setText(R.string.ease_recording_hint);
        setVisibility(VISIBLE);
        try {
            voiceFile.createNewFile();
            recorder = new MediaRecorder();
            // MediaRecorder must be configured in this order (source, output format, encoder,
            // output file, prepare, start), or it throws IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(voiceFile.getPath());
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
        } catch (Exception e) {
            Log.w(TAG, "record: " + e);
            releaseRecorder();
            setVisibility(GONE);
            Toast.makeText(getContext(), R.string.ease_recording_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /** 停止录音，返回秒数；不足 1 秒的删掉并返回 0 */
    private int stopRecording() {
        // The hint is hidden first so it disappears even when nothing was recording.
        setVisibility(GONE);
        if (recorder == null) {
            return 0;
        }
        try {
            // stop() throws a RuntimeException when no valid audio was captured; it is logged and
            // the recorder is still released.
            recorder.stop();
        } catch (RuntimeException e) {
            Log.w(TAG, "stop: " + e);
        }
        releaseRecorder();
        // Integer division truncates: 1999 ms gives 1 second and is kept, while 999 ms gives 0 and
        // the file is deleted.
        int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
        if (seconds < 1) {
            voiceFile.delete();
            Toast.makeText(getContext(), R.string.ease_recording_too_short, Toast.LENGTH_SHORT).show();
            return 0;
        }
        return seconds;
    }

    /**
     * The file is only deleted while a recorder exists; with no recorder this just hides the view.
     */
    private void discardRecording() {
        setVisibility(GONE);
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // 刚开始就停会抛异常，丢弃即可
            }
            releaseRecorder();
            if (voiceFile != null) {
                voiceFile.delete();
            }
        }
    }

    /**
     * Nulling the field makes repeated calls do nothing and lets the other methods test for a live
     * recorder.
     */
    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    public interface EaseVoiceRecorderCallback {
        /**
         * voiceTimeLength is in whole seconds and is at least 1 whenever this is called.
         */
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
    }
}
