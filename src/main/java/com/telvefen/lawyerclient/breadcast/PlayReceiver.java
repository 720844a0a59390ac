/*
 * Forwards a broadcast's "mess" Bundle unchanged to the media viewer activity, starting it in a
 * new task because a receiver's Context is not an Activity.
 */
package com.telvefen.lawyerclient.breadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telvefen.lawyerclient.activity.session.PlayVideoOrImagActivity;

public class PlayReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing "mess" extra gives null, which is passed on as is.
        Bundle bundle = intent.getBundleExtra("mess");
        Intent playIntent = new Intent(context, PlayVideoOrImagActivity.class);
        playIntent.putExtra("mess",bundle);
        playIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(playIntent);
    }
}
