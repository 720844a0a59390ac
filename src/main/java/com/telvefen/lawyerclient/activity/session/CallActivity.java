/*
 * A full-screen voice call screen, used both to place a call (pageType 1) and to receive one
 * (pageType 2) through the Hyphenate call manager. initView reads the intent extras, binds
 * PlayService and lays out the buttons. In outgoing mode it dials at once, and it starts
 * "boda.mp3" once the service connects; in incoming mode it asks BookModel for the caller's name
 * and avatar. Call-state events arrive on an SDK callback and are posted as numbered messages to a
 * Handler, which switches the layout when the call is accepted, starts the elapsed-time ticker and
 * closes the screen. Each path that finishes the screen sets result code 121 with a "callType"
 * extra saying how the call ended.
 */
package com.telvefen.lawyerclient.activity.session;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.exceptions.EMServiceNotReadyException;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.session.entity.CallUserInfoEntity;
import com.telvefen.lawyerclient.activity.session.model.BookModel;
import com.telvefen.lawyerclient.service.PlayService;
import com.quadevan.libary.base.activity.BaseActivity;
import com.quadevan.libary.layout.model.BaseModel;
import com.hyphenate.easeui.utils.ImageLoadUtils;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.cache.SharedUtils;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.view.RectFImageView;

import java.io.IOException;

public class CallActivity extends BaseActivity  implements View.OnClickListener, BaseModel.BackDataLisener<String>,ServiceConnection,PlayService.CallEnvenLisener {

    private TextView tv_userNsmr;
    private TextView tonghua_time;
    private RectFImageView user_head;
    private TextView tonghua_status;
    private LinearLayout ll_guaduan;
    private LinearLayout ll_jujie;
    private LinearLayout ll_jieting;
    /**
     * Starts as "未知" and is set to "接通" only when an accepted message (3) arrives; message 4 reads
     * it to decide whether an outgoing call's disconnect closes the screen.
     */
    private String callType = "未知";
    private String remark;
    private String toChatUsername;
    private String formUserhead;
    /**
     * Wall-clock time in milliseconds at which the call was accepted; the ticker subtracts it from
     * the current time to get the elapsed time.
     */
    private long startTime = 0;
    /**
     * 1 means an outgoing call and 2 an incoming one; no other value is handled.
     */
    private int pageType;
    private BookModel model;

    /**
     * Reposts itself on the handler about once a second to refresh the elapsed time, until
     * onDestroy clears the handler's queue.
     */
    private Runnable mTicker;
    /**
     * Stays null until onServiceConnected runs, because the service is bound asynchronously.
     */
    private PlayService.MyBinder binder;
    /**
     * Kept in a field so that onDestroy can unregister the same instance from the call manager.
     */
    private EMCallStateChangeListener callStateListener;

    @Override
    protected void onCreate(Bundle bundle) {
        // FLAG_SHOW_WHEN_LOCKED lets the call screen show over the lock screen, and the
        // low-profile flag dims the system bars; both are set before super.onCreate.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        getWindow().setAttributes(params);
        super.onCreate(bundle);
    }

    @Override
    public int findViewByLayout() {
        return R.layout.activity_call;
    }

    @Override
    public void initView() {
        super.initView();
        setSwipeBackEnable(false);
        model = new BookModel(this);

        remark = getIntent().getStringExtra("remark");
        formUserhead = getIntent().getStringExtra("formUserhead");
        toChatUsername = getIntent().getStringExtra("userName");
        // When the extra is missing, pageType defaults to 1, which means outgoing.
        pageType = getIntent().getIntExtra("pageType", 1);

        ll_jieting = findViewById(R.id.ll_jieting);
        ll_guaduan = findViewById(R.id.ll_guaduan);
        user_head = findViewById(R.id.user_head);
        ll_jujie = findViewById(R.id.ll_jujie);
        tv_userNsmr = findViewById(R.id.tv_userNsmr);

        tonghua_status = findViewById(R.id.tonghua_status);
        tonghua_time = findViewById(R.id.tonghua_time);
        Intent service = new Intent(CallActivity.this,PlayService.class);
        // BIND_AUTO_CREATE starts PlayService if it is not running; the binder comes back later in
        // onServiceConnected.
        bindService(service,this,Context.BIND_AUTO_CREATE);
        if (pageType == 1) {
            tv_userNsmr.setText(remark);
            ll_jieting.setVisibility(View.GONE);
            ll_jujie.setVisibility(View.GONE);
            ll_guaduan.setVisibility(View.VISIBLE);
            tonghua_status.setVisibility(View.VISIBLE);
            tonghua_status.setText("正在等待对方接受邀请...");
            tonghua_time.setVisibility(View.GONE);

            ImageLoadUtils.showImageView(this, R.drawable.ic_stub,formUserhead, user_head);
            // The call is placed before the service has connected, so ringback starts only when
            // onServiceConnected runs.
            Call();
        } else if (pageType == 2) {
            ll_jieting.setVisibility(View.VISIBLE);
            ll_jujie.setVisibility(View.VISIBLE);
            ll_guaduan.setVisibility(View.GONE);
            tonghua_status.setVisibility(View.VISIBLE);
            tonghua_status.setText("邀请你语音通话");
            tonghua_time.setVisibility(View.GONE);
            String account = (String) SharedUtils.getParam("account", "");
            // Request code 1 is the one backData checks before it fills in the caller's name and
            // avatar.
            model.getTagatUserInfo(1,account, toChatUsername);
        }
    }

    @Override
    public void addListener() {
        super.addListener();
        ll_jieting.setOnClickListener(this);
        ll_guaduan.setOnClickListener(this);
        ll_jujie.setOnClickListener(this);
        // Replies from BookModel come back to this activity's backData and backFail.
        model.setBackDataLisener(this);
    }

    //打电话
    private void Call() {
        // If the call service is not ready, the exception is only printed, and the screen stays on
        // its waiting text.
        try {
            EMClient.getInstance().callManager().makeVoiceCall(toChatUsername);
        } catch (EMServiceNotReadyException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        super.initData();

        initCall();
    }
    private void initCall(){
        // Both switches run on every callback, so one event can post a state message (1 to 6) and
        // an error message (7 or 8); the handler acts only on 3, 4 and 8.
        callStateListener = new EMCallStateChangeListener() {

            @Override
            public void onCallStateChanged(CallState callState, CallError error) {
                switch (callState) {
                    case CONNECTING: // 正在连接对方
                        handler.sendEmptyMessage(1);

                        break;
                    case CONNECTED: // 双方已经建立连接
                        handler.sendEmptyMessage(2);

                        break;

                    case ACCEPTED: // 电话接通成功
                        handler.sendEmptyMessage(3);

                        break;
                    case DISCONNECTED: // 电话断了
                        handler.sendEmptyMessage(4);

                        break;
                    case NETWORK_UNSTABLE: //网络不稳定
                        handler.sendEmptyMessage(5);

                        break;
                    case NETWORK_NORMAL: //网络正常
                        handler.sendEmptyMessage(6);

                        break;
                }

                switch (error) {
                    case ERROR_UNAVAILABLE:
                        handler.sendEmptyMessage(7);
                        break;
                    case REJECTED:
                        handler.sendEmptyMessage(8);
                        break;
                }
            }
        };
        // Registered in initData and removed in onDestroy, so events stop reaching this activity
        // once it is destroyed.
        EMClient.getInstance().callManager().addCallStateChangeListener(callStateListener);
    }

    /**
     * Created when the activity is built, so its messages run on the main thread, where the views
     * can be changed safely.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                     callType = "接通";
                    // When the call is accepted, the sound is stopped, only the hang-up button is
                    // left, and the status text is swapped for the timer.
                    binder.stopPlay();
                    ll_jieting.setVisibility(View.GONE);
                    ll_jujie.setVisibility(View.GONE);
                    ll_guaduan.setVisibility(View.VISIBLE);

                    tonghua_status.setVisibility(View.GONE);
                    tonghua_time.setVisibility(View.VISIBLE);


                    startTime();
                    break;
                case 4:
                    // An outgoing call that ends before being accepted does not close the screen
                    // here; that is left to CallStop or a button. An incoming call closes on any
                    // disconnect.
                    if (pageType == 1) {
                        if (callType.equals("接通")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("callType", "挂断");

                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            setResult(121, intent);
                            finish();
                        }
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("callType", "挂断");

                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        setResult(121, intent);
                        finish();
                    }
                    break;
                // A rejected call stops the sound and closes the screen with the same "挂断" result
                // as a normal disconnect.
                case 8:
                    binder.stopPlay();
                    Bundle bundle = new Bundle();
                    bundle.putString("callType", "挂断");

                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(121, intent);
                    finish();
                    break;
            }
        };
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_jieting:

                try {
                    binder.stopPlay();
                    // Answering leaves the screen open; the layout changes only once the accepted
                    // message (3) arrives.
                    EMClient.getInstance().callManager().answerCall();

                } catch (EMNoActiveCallException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ll_jujie:
                try {
                    binder.stopPlay();
                    EMClient.getInstance().callManager().rejectCall();
                } catch (EMNoActiveCallException e) {
                    e.printStackTrace();
                }
                // The result is set and the screen finishes even if rejectCall threw because no
                // call was active.
                Bundle bundle = new Bundle();
                bundle.putString("callType", "自己挂断");

                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(121, intent);

                finish();
                break;

            case R.id.ll_guaduan:
                try {
                    binder.stopPlay();
                    EMClient.getInstance().callManager().endCall();
                } catch (EMNoActiveCallException e) {
                    e.printStackTrace();
                }

                // Hanging up up reports "自己挂断", which tells the caller that this side ended the
                // call.
                Bundle bundle2 = new Bundle();
                bundle2.putString("callType", "自己挂断");

                Intent intent2 = new Intent();
                intent2.putExtras(bundle2);
                setResult(121, intent2);
                finish();

                break;
        }
    }

    /**
     * 开始通话记时
     */
    private void startTime() {
        tonghua_time.setText("00:00:00");
        // Elapsed time is measured with the wall clock, but each refresh is scheduled on
        // SystemClock uptime, rounded up to the next whole second; for example, uptime 12345 gives
        // next = 12345 + (1000 − 345) = 13000.
        startTime = System.currentTimeMillis();
        mTicker = new Runnable() {
            public void run() {
                long systemTime = System.currentTimeMillis();

                long time = systemTime - startTime;
                String timeCount = showTimeCount(time);
                tonghua_time.setText(timeCount);
                long now = SystemClock.uptimeMillis();
                long next = now + (1000 - now % 1000);
                handler.postAtTime(mTicker, next);
            }
        };
        mTicker.run();
    }

    /**
     * 通话记时
     *
     * @param time
     * @return
     */
    public String showTimeCount(long time) {
        // At or above 360000000 ms (100 hours), the hour field would need three digits, so the
        // text falls back to zeros.
        if (time >= 360000000) {
            return "00:00:00";
        }
        // Each field is prefixed with "0" and cut to its last two characters, which pads single
        // digits; for example, 3725000 ms gives hours "01", then 125000 left gives minutes "02",
        // then 5000 left gives seconds "05", so the result is "01:02:05".
        String strHour = "0" + time / 3600000;
        String strHour1 = strHour.substring(strHour.length() - 2, strHour.length());
        time = time - (time / 3600000) * 3600000;
        String strMinute = "0" + time / 60000;
        String strMinute1 = strMinute.substring(strMinute.length() - 2, strMinute.length());
        time = time - time / 60000 * 60000;
        String strSecond = "0" + time / 1000;
        String strSecond1 = strSecond.substring(strSecond.length() - 2, strSecond.length());
        return strHour1 + ":" + strMinute1 + ":" + strSecond1;
    }

    @Override
    public void backData(String json, int request) {
        if (request == 1) {
            CallUserInfoEntity entity = GsonUtil.BeanFormToJson(json, CallUserInfoEntity.class);
            // A resultState of "1" counts as success; any other value shows the server's message
            // in a long toast.
            if (entity.getResultState().equals("1")) {
                // The shown name is the remark if it is not empty, and the nickname otherwise.
                tv_userNsmr.setText(TextUtils.isEmpty(entity.getData().getRemarks()) ? entity.getData().getNickname():entity.getData().getRemarks());
                ImageLoadUtils.showImageView(this, R.drawable.ic_stub,"http://203.0.113.10:8088/attorney/"+entity.getData().getHeadImg(), user_head);
            } else {
                ToastUtils.showToast(entity.getMsg(),Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void backFail(IOException e, int request) {

    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Registers this activity so that PlayService can call CallStop; only an outgoing call
        // starts "boda.mp3".
        binder = (PlayService.MyBinder) service;
        binder.setCallEnvenLisener(CallActivity.this);
        if (pageType == 1) {
            binder.startPlay("boda.mp3", true);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds the service, removes the SDK listener and clears every pending handler message
        // and ticker post, so nothing touches the views after destruction.
        unbindService(this);
        EMClient.getInstance().callManager().removeCallStateChangeListener(callStateListener);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void CallStop() {
        Bundle bundle = new Bundle();
        bundle.putString("callType", "未应答");

        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(121, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
    }
}
