/*
 * Handles two kinds of broadcast. One carrying an "ID" extra cancels the notification with that
 * id. Any other broadcast that carries inline-reply results posts a thank-you notification on the
 * "feedback" channel; the reply text itself is never read.
 */
package com.valrelin.marriagevideomaker;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

public class NotificationReceiver extends BroadcastReceiver {
    NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(intent.hasExtra("ID")){
            int notificationId = intent.getIntExtra("ID",0);
            notificationManager.cancel(notificationId);
        }else{
            Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
            // A broadcast with neither the extra nor reply results does nothing.
            if (remoteInput == null) {
                return;
            }

            // from Android O a notification shows only on a channel
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                notificationManager.createNotificationChannel(new NotificationChannel("feedback", "Feedback", NotificationManager.IMPORTANCE_DEFAULT));
            // Posting with id 0 means each new reply replaces the previous thank-you notification
            // rather than stacking.
            NotificationCompat.Builder repliedNotification = new NotificationCompat.Builder(context, "feedback").setSmallIcon(R.mipmap.ic_launcher).setContentTitle("Thank you for your feedback!!!");
            // Issue the new notification
            notificationManager.notify(0, repliedNotification.build());
        }


    }
}
