/*
 * Handles an incoming-call broadcast by starting a ringtone, posting a call notification and
 * opening CallActivity straight away. The caller name comes from the intent's "from" extra and is
 * passed to CallActivity as "userName" with "pageType" 2. The notification and the direct activity
 * launch both use the same intent. Playback runs through a bound PlayService and begins only once
 * the binding connects.
 */
package com.telvefen.lawyerclient.huanxin.broadcast;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.session.CallActivity;
import com.telvefen.lawyerclient.service.PlayService;
import com.quadevan.libary.base.MyApplication;

/**
 * @Description 来电广播接收器
 */

public class CallReceiver extends BroadcastReceiver {
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onReceive(Context context, Intent intent) {
        // Binding comes first, but playback starts asynchronously in onServiceConnected, so the
        // sound may begin after the activity launch has been requested.
        bindServices(context);
        String from = intent.getStringExtra("from");
        Bundle bundle = new Bundle();
        bundle.putString("userName", from);
        bundle.putInt("pageType", 2);
        Intent callIntent = new Intent(context, CallActivity.class);
        callIntent.putExtras(bundle);
        // The receiver's context is not an Activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        showNotification(context, from, callIntent);
        context.startActivity(callIntent);
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    private void showNotification(Context context, String from, Intent intent) {
        PowerManager pm = (PowerManager) MyApplication.getContext().getSystemService(Context.POWER_SERVICE);
        // When the screen is off, acquiring a bright lock with ACQUIRE_CAUSES_WAKEUP turns the
        // screen on at the moment of acquisition; the lock is released right after.
        if (!pm.isScreenOn()) {
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
            wakeLock.acquire(10000);
            wakeLock.release();
        }
        // Below API 27 a channel-less compat notification is posted with id 1. From API 27 on,
        // channel "1" is used and the id is 0x1234, so notifications from the two branches never
        // replace each other.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            // With request code 0 and FLAG_UPDATE_CURRENT, a repeated call reuses the existing
            // PendingIntent and refreshes its extras, so a tap opens the latest caller.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle("网络电话");
            builder.setContentText(from+"拨打电话");
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(1, notification);
        } else {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("1", "Channel1", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            // Creating a channel whose id already exists does not add a duplicate, so this is safe
            // to run on every call.
            mNotificationManager.createNotificationChannel(notificationChannel);
            PendingIntent piGotoApp = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder builder = new Notification.Builder(context,"1");
            builder.setContentIntent(piGotoApp);
            builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle("网络电话").setContentText(from+"拨打电话")
                    .setNumber(3);
            mNotificationManager.notify(0x1234, builder.build());
        }
    }

    private void bindServices(final Context context) {
        Intent connIntent = new Intent(context, PlayService.class);
        // BIND_AUTO_CREATE creates PlayService if it is not running. The binder is cast to
        // PlayService.MyBinder, so the service's onBind must return that type.
        context.bindService(connIntent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ((PlayService.MyBinder) service).startPlay("laidian.mp3", false);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        }, Context.BIND_AUTO_CREATE);
    }
}
