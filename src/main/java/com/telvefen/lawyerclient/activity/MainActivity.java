/*
 * Hosts four bottom-tab fragments (home, session, find and my) and switches among them through a
 * RadioGroup and a FragmentManager. It also shows red dots on the session and my tabs when push
 * broadcasts arrive. initView and onNewIntent read the "page" extra to pick the tab, and
 * onCheckedChanged handles taps. Every switch goes through showFragment, which hides each known
 * fragment and then adds the chosen one by tag or shows it again. The static MessageReceiver
 * reaches the activity only through the static pageType and the two static dot views. For untyped
 * messages it posts a status-bar notification that reopens this activity on the session tab.
 */
package com.telvefen.lawyerclient.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.fragment.FindFragment;
import com.telvefen.lawyerclient.fragment.HomeFramgent;
import com.telvefen.lawyerclient.fragment.MyFragment;
import com.telvefen.lawyerclient.fragment.SessionFramgent;
import com.quadevan.libary.base.MyApplication;
import com.quadevan.libary.base.activity.BaseFragmentActivity;
import com.quadevan.libary.util.permissions.PermissionListener;
import com.quadevan.libary.util.permissions.PermissionsUtil;

import java.util.List;

public class MainActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {


    private RadioGroup mainMenu;
    /**
     * The dot views are static so that the static MessageReceiver can change them. They stay null
     * until initView has run, which is why the receiver checks for null.
     */
    private static View main_session_tag;//消息小红点
    private static View main_my_tag;//我的小红点
    private String page;
    private HomeFramgent homeFramgent;
    private SessionFramgent sessionFramgent;
    private FindFragment findFragment;
    private MyFragment myFragment;
    private FragmentManager fragmentManager;
    /**
     * The receiver compares this against the literals 2 and 4, so it must keep the same values as
     * SESSION_PAGER and MY_PAGER. It starts at 0, so no tab counts as open before initView.
     */
    private static int pageType;
    private final int HOME_PAGER = 1;
    private final int SESSION_PAGER = 2;
    private final int FIND_PAGER = 3;
    private final int MY_PAGER = 4;

    /**
     * All three permissions are checked and requested as one group when the screen starts.
     */
    private String[] permsPhoto = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.RECORD_AUDIO,
    };


    @Override
    public int findViewByLayout() {
        // Passing 0 for both animations shows no window transition.
        overridePendingTransition(0, 0);
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        super.initView();
        Log.v("map", "从新启动----------------");
        mainMenu = findViewById(R.id.main_bottom_menu);
        main_session_tag = findViewById(R.id.main_session_tag);
        main_my_tag =  findViewById(R.id.main_my_tag);

        // "2" opens the session tab and "4" opens the my tab. A missing extra or any other value
        // falls back to home.
        page = getIntent().getStringExtra("page");
        fragmentManager = getSupportFragmentManager();
        if (!TextUtils.isEmpty(page) && page.equals("2")) {
            showFragment(SESSION_PAGER);
            mainMenu.check(R.id.menu_book);
            pageType = SESSION_PAGER;
            // The dot of a tab opened directly is cleared, because the user is now looking at that
            // tab.
            main_session_tag.setVisibility(View.GONE);
        }else if(!TextUtils.isEmpty(page) && page.equals("4")){
            showFragment(MY_PAGER);
            mainMenu.check(R.id.menu_my);
            pageType = MY_PAGER;
            main_my_tag.setVisibility(View.GONE);
        } else {
            showFragment(HOME_PAGER);
            mainMenu.check(R.id.menu_home);
            pageType = HOME_PAGER;
        }
        setSwipeBackEnable(false);

        //判断是否授与权限
        if (!PermissionsUtil.hasPermission(this, permsPhoto)) {
            // Both callbacks are empty, so the screen goes on the same way whether the permissions
            // are granted or denied.
            PermissionsUtil.requestPermission(this, new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permissions) {

                }

                @Override
                public void permissionDenied(@NonNull String[] permissions) {

                }
            }, permsPhoto);
        }


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this new intent rather than the one that
        // first started the activity.
        setIntent(intent);
        page = getIntent().getStringExtra("page");
        // There is no else branch here, unlike initView. A missing or unknown page leaves the
        // current tab as it is.
        if (!TextUtils.isEmpty(page) && page.equals("2")) {
            showFragment(SESSION_PAGER);
            mainMenu.check(R.id.menu_book);
            main_session_tag.setVisibility(View.GONE);
            pageType = SESSION_PAGER;
        }else if(!TextUtils.isEmpty(page) && page.equals("4")){
            showFragment(MY_PAGER);
            mainMenu.check(R.id.menu_my);
            pageType = MY_PAGER;
            main_my_tag.setVisibility(View.GONE);
        }

    }

    @Override
    public void addListener() {
        super.addListener();
        mainMenu.setOnCheckedChangeListener(this);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other checked id changes nothing. Each branch records pageType before showing the
        // tab, so the receiver stops showing that tab's dot.
        switch (checkedId) {
            case R.id.menu_home:
                pageType = HOME_PAGER;
                showFragment(HOME_PAGER);
                break;
            case R.id.menu_book:
                pageType = SESSION_PAGER;
                main_session_tag.setVisibility(View.GONE);
                showFragment(SESSION_PAGER);
                break;
            case R.id.menu_find:
                pageType = FIND_PAGER;
                showFragment(FIND_PAGER);
                break;
            case R.id.menu_my:
                pageType = MY_PAGER;
                main_my_tag.setVisibility(View.GONE);
                showFragment(MY_PAGER);
                break;
        }
    }

    /**
     * 隐藏所有fragment
     *
     * @param transaction
     */
    private void HideFragment(FragmentTransaction transaction) {
        // A null field means that fragment was never created, so there is nothing to hide.
        if (homeFramgent != null) {
            transaction.hide(homeFramgent);
        }
        if (sessionFramgent != null) {
            transaction.hide(sessionFramgent);
        }
        if (findFragment != null) {
            transaction.hide(findFragment);
        }
        if (myFragment != null) {
            transaction.hide(myFragment);
        }
    }

    //显示fragment
    private void showFragment(int page) {
        // Hiding all fragments first and then showing or adding one leaves only the chosen
        // fragment visible once the transaction commits.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        HideFragment(transaction);
        switch (page) {
            case HOME_PAGER:
                // The lookup by tag runs first, so a fragment already held by the manager is
                // reused instead of being added a second time.
                homeFramgent = (HomeFramgent) fragmentManager.findFragmentByTag("home");

                if (homeFramgent == null) {
                    homeFramgent = new HomeFramgent();
                    // The tags "home", "session", "find" and "my" must match the lookups above for
                    // reuse to work.
                    transaction.add(R.id.main_content, homeFramgent, "home");
                } else {
                    transaction.show(homeFramgent);
                }

                break;
            case SESSION_PAGER:
                sessionFramgent = (SessionFramgent) fragmentManager.findFragmentByTag("session");
                if (sessionFramgent == null) {
                    sessionFramgent = new SessionFramgent();
                    transaction.add(R.id.main_content, sessionFramgent, "session");
                } else {
                    transaction.show(sessionFramgent);
                }

                break;
            case FIND_PAGER:
                findFragment = (FindFragment) fragmentManager.findFragmentByTag("find");
                if (findFragment == null) {
                    findFragment = new FindFragment();
                    transaction.add(R.id.main_content, findFragment, "find");
                } else {
                    transaction.show(findFragment);
                }
                break;
            case MY_PAGER:
                myFragment = (MyFragment) fragmentManager.findFragmentByTag("my");
                if (myFragment == null) {
                    myFragment = new MyFragment();
                    transaction.add(R.id.main_content, myFragment, "my");
                } else {
                    transaction.show(myFragment);
                }
                break;
            default:
                break;
        }
        // commitNow() so findFragmentByTag sees the fragment when check() below calls this again.
        transaction.commitNow();
    }

    @Override
    public void onBackPressed() {
        // 返回桌面而不是关闭页面
        Intent home = new Intent(Intent.ACTION_MAIN);
        // Starting the launcher's home activity leaves this activity alive in its task, so the
        // next launch returns to it.
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);

    }


    //广播接收者
    public static class MessageReceiver extends BroadcastReceiver {
        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing type means a custom chat message: it sets the session dot and may post a
            // notification. "feedback", "broadcast" and "sys" set only the session dot, "comment"
            // sets the my dot, and any other type is ignored.
            String type = intent.getStringExtra("type");

            if (TextUtils.isEmpty(type)) {//如果是type为空时为接收的自定义消息内容 小红点显示
                // 2 is SESSION_PAGER. The dot is shown only when the user is not already on the
                // session tab. The views are null if the activity has not been created.
                if (pageType != 2) {
                    if (main_session_tag != null) {
                        main_session_tag.setVisibility(View.VISIBLE);
                    }
                }
                String mess = intent.getStringExtra("content");
                //如果不是在当前聊天界面接收消息再显示消息
                if (isForeground(context, "com.telvefen.lawyerclient.activity.session.SessionActivity")) {//当前是否在会话页面
                } else {
                    Intent mainIntent = new Intent(context, MainActivity.class);
                    Bundle bundle = new Bundle();
                    // The "2" extra makes initView or onNewIntent open the session tab when the
                    // notification is tapped.
                    bundle.putString("page", "2");
                    mainIntent.putExtras(bundle);
                    // NEW_TASK is needed to start an activity from a context that is not an
                    // activity.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    showNotification(context, mess, mainIntent);
                }

            } else {
                if (type.equals("feedback")) {
                    if (pageType != 2) {
                        if (main_session_tag != null) {
                            main_session_tag.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (type.equals("broadcast")) {
                    if (pageType != 2) {
                        if (main_session_tag != null) {
                            main_session_tag.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (type.equals("sys")) {//系统消息
                    if (pageType != 2) {
                        if (main_session_tag != null) {
                            main_session_tag.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (type.equals("comment")) {//你的帖子有人评论推送
                    // 4 is MY_PAGER, so the dot is skipped while the my tab is open.
                    if (pageType != 4) {
                        if (main_my_tag != null) {
                            main_my_tag.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

        }

        //-----------------------下面是实现后台通知刚来消息--------------------------------------------


        // 判断activity是不是在栈顶 context全局上下文  className：Activity的名字
        public boolean isForeground(Context context, String className) {
            // A null context or an empty class name counts as not in the foreground, so the caller
            // goes on to post the notification.
            if (context == null || TextUtils.isEmpty(className))
                return false;

            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the single top task is requested. Its top activity is compared by its fully
            // qualified class name.
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
            if (list != null && list.size() > 0) {
                ComponentName cpn = list.get(0).topActivity;
                if (className.equals(cpn.getClassName())) {
                    return true;
                }
            }

            return false;

        }

        // 显示通知（在状态栏中）
        private void showNotification(Context context, String mess, Intent intent) {
            Context application = MyApplication.getContext();
            PowerManager manager = (PowerManager) application.getSystemService(Context.POWER_SERVICE);
            if (!manager.isScreenOn()) {
                // 熄屏时点亮屏幕
                PowerManager.WakeLock wakeLock = manager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
                wakeLock.acquire(10000);
                wakeLock.release();
            }
            // Below API 26 notifications need no channel. From 26 on, each notification must name
            // a channel that has been created.
            if (Build.VERSION.SDK_INT < 26) {
                // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0, so a
                // tap carries the newest extras.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                mBuilder.setContentTitle("律保保有新消息");
                mBuilder.setContentText(mess);
                mBuilder.setSmallIcon(R.mipmap.ic_launcher);
                mBuilder.setContentIntent(pendingIntent);

                mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
                mBuilder.setDefaults(Notification.DEFAULT_ALL);
                mBuilder.setAutoCancel(true);
                mBuilder.setPriority(Notification.PRIORITY_MAX);


                Notification noti = mBuilder.build();
                AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int ringerMode = audio.getRingerMode();

                noti.defaults |= Notification.DEFAULT_VIBRATE;
                noti.vibrate = new long[]{0, 100, 200, 300};
                if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                    noti.defaults |= Notification.DEFAULT_SOUND;
                }
                noti.flags |= Notification.FLAG_AUTO_CANCEL;
                noti.visibility = Notification.VISIBILITY_PUBLIC;
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The fixed id 1 makes each new message replace the previous notification instead
                // of stacking.
                notificationManager.notify(1, noti);
            }else{
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Creating a channel whose id already exists leaves the user-visible settings the
                // system already holds for it. Changes to these values only take effect for a
                // channel created fresh.
                NotificationChannel channel = new NotificationChannel("1", "Lawyerclient", NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.setShowBadge(true);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{100, 200, 300});
                notificationManager.createNotificationChannel(channel);
                Notification.Builder builder = new Notification.Builder(context, "1");
                // FLAG_UPDATE_CURRENT keeps an existing pending intent with request code 0 but
                // replaces its extras with those of this intent.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        context,
                        0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
                int smallIcon = android.R.drawable.stat_notify_chat;//表示小图标图片资源id
                builder.setContentIntent(pendingIntent)
                        .setSmallIcon(smallIcon)
                        .setContentTitle("律保保有新消息")
                        .setContentText(mess)
                        .setNumber(3);// 显示通知的数量
                // The fixed id 0x1234 means each message on this path replaces the last one.
                notificationManager.notify(0x1234, builder.build());
            }
        }

    }

}
