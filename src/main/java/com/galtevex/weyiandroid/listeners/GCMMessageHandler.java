/*
 * Turns each incoming push message into a system notification. onMessageReceived reads the message
 * text and an optional link from the data bundle and passes them to showNotification. That method
 * builds a notification that opens the link when tapped, with a custom sound, a blue light and
 * vibration.
 */
package com.galtevex.weyiandroid.listeners;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.galtevex.weyiandroid.provider.R;

/**
 * Class extends Google Cloud Messaging Service. It is the service
 * that the GCM library communicates with for incoming messages,
 * which it shows as notifications.
 */
public class GCMMessageHandler extends GcmListenerService {

  private String messageId;

  @Override
  public void onMessageReceived(String from, Bundle data) {
    Log.i("GCM-INCOMING_MSG", "\n**\n****\n******\nGCM::INCOMING MESSAGE" +
            " FROM THE BIG GIANT HEAD!!::GCM\n******\n****\n**");
    // Bundle.getString returns null for absent keys, so message and infoUrl may both be null from
    // here on.
    this.messageId = data.getString("Id");
    String message = data.getString("Msg");
    String infoUrl = data.getString("AdditionalInfo");
    showNotification(message, infoUrl);
  }


  /** Creates a notification that will appear */
  private void showNotification(String message, String additionalInfo) {

    Context context = this.getBaseContext();

    // Create an intent that opens the additionalInfo link
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // The link is attached only when one was sent; otherwise the view intent carries no data.
    if (additionalInfo != null) {
      intent.setData(Uri.parse(additionalInfo));
    }
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    // The current nanosecond time, truncated to int, gives each pending intent its own request
    // code, so it is not matched to an earlier pending intent with an equal intent.
    PendingIntent pending = PendingIntent.getActivity(
            context, (int)System.nanoTime(), intent, 0);

    NotificationCompat.Builder noticBuilder =
            new NotificationCompat.Builder(context);

    noticBuilder.setSmallIcon(R.drawable.weyi_gcm_logo)
            .setContentTitle(message)
            .setContentText(additionalInfo)
            .setTicker(message);

    // custom notification sound from the raw resources
    Uri defaultRingtoneUri = Uri.parse(
            "android.resource://" + getPackageName() + "/raw/"
                    + R.raw.weyi_notif_in);

    Log.i("GCM-INCOMING_MSG", "Uri path: " + defaultRingtoneUri);
    noticBuilder.setLights(Color.BLUE, 500, 500);
    // The pattern alternates off and on durations in milliseconds, starting with a 500 ms delay;
    // its nine values give four 500 ms pulses.
    long[] pattern = {500,500,500,500,500,500,500,500,500};
    noticBuilder.setVibrate(pattern);
    noticBuilder.setSound(defaultRingtoneUri);
    noticBuilder.setContentIntent(pending);

    NotificationManager manager = (NotificationManager)
            context.getSystemService(Context.NOTIFICATION_SERVICE);
    // With a fixed id, each new message replaces the notification still shown instead of adding
    // another.
    manager.notify(435345, noticBuilder.build());
  }

}
