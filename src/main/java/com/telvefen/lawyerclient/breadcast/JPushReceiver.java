/*
 * Routes JPush broadcasts by action. Most actions are only logged. A custom message is saved, then
 * re-broadcast under the app's own message action along with its type. A tapped notification opens
 * the main screen on a page chosen from the saved message. The two branches share state only
 * through the "push_mess" preference, so the page picked on a tap comes from the most recent
 * custom message, not necessarily from the tapped notification.
 */
package com.telvefen.lawyerclient.breadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.telvefen.lawyerclient.activity.MainActivity;
import com.quadevan.libary.util.cache.SharedUtils;
import com.quadevan.libary.util.network.GsonUtil;

public class JPushReceiver extends BroadcastReceiver {

    private static final String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            // The raw JSON is stored before parsing so the notification-opened branch can read it
            // back later.
            SharedUtils.setParam("push_mess",message);
            PushTypeEntity entity = GsonUtil.BeanFormToJson(message,PushTypeEntity.class);
            Intent messageIntent = new Intent();
            messageIntent.setAction("com.telvefen.lawyerclient.message");
            Bundle typeBundle = new Bundle();
            // Only the four known types are copied; any other type still sends the broadcast, but
            // with an empty bundle.
            if (entity.getType().equals("feedback")) {
                typeBundle.putString("type","feedback");
            } else if (entity.getType().equals("broadcast")) {
                typeBundle.putString("type","broadcast");
            } else if (entity.getType().equals("sys")) {
                typeBundle.putString("type","sys");
            } else if (entity.getType().equals("comment")) {
                typeBundle.putString("type","comment");
            }
            messageIntent.putExtras(typeBundle);
            context.sendBroadcast(messageIntent);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");

            // With no stored message this reads an empty string; if parsing yields null, type
            // stays null and no page is passed.
            String json = (String) SharedUtils.getParam("push_mess", "");
            PushTypeEntity entity = GsonUtil.BeanFormToJson(json,PushTypeEntity.class);
            String type = entity == null ? null : entity.getType();
            Intent mainIntent = new Intent(context, MainActivity.class);
            Bundle pageBundle = new Bundle();
            // feedback, broadcast and sys open page "2", comment opens page "4"; other types, or no
            // stored message, pass no page.
            if ("feedback".equals(type)) {
                pageBundle.putString("page","2");
            } else if ("broadcast".equals(type)) {
                pageBundle.putString("page","2");
            } else if ("sys".equals(type)) {
                pageBundle.putString("page","2");
            } else if ("comment".equals(type)) {
                pageBundle.putString("page","4");
            }
            mainIntent.putExtras(pageBundle);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainIntent);
            // Clears every JPush notification, not only the tapped one.
            JPushInterface.clearAllNotifications(context);
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // Defaults to false when the extra is absent.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Holds the only field read from a push message; GsonUtil fills type from the JSON "type" key.
     */
    public class PushTypeEntity {

        /**
         * type : feedback
         */

        private String type;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
