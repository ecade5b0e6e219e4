package com.galtevex.weyiandroid.receivers;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.galtevex.weyiandroid.services.NotificationService;
import com.galtevex.weyiandroid.support.Logger2;

/**
 * Simple receiver that checks that NotificationService
 * is running and if it is not, restarts the service.
 */
public class NotificationServiceCheckReceiver extends WakefulBroadcastReceiver {

  private Context context;
  private String providerPackage = "com.galtevex.weyiandroid.provider";
  /** This method is called when the BroadcastReceiver receives the intent. */
  @Override
  public void onReceive(Context context, Intent intent) {
    this.context = context;
    // The custom check action and boot completion run the same check; other actions do nothing.
    if (intent.getAction().equals("com.galtevex.weyiandroid.CHECK_NOTIFICATION_SERVICE")) {
      Logger2.getInstance().log("Receiver is checking that Notification Service is running.", 'i', "Nimbo-NoticSrvChkRcvr", true);
      this.checkService();
    }
    if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
      Logger2.getInstance().log("Receiver is checking that Notification Service is running.", 'i', "Nimbo-NoticSrvChkRcvr", true);
      this.checkService();
    }
  }

  /**
   * starts the service if it is not running
   */
  private void checkService() {
    boolean serviceIsRunningNotice = this.isServiceRunning(NotificationService.class);
    if (!serviceIsRunningNotice) {
      Intent intentNotification = new Intent(context, NotificationService.class);
      // The wakeful start holds a wake lock so the device stays awake while the service starts.
      startWakefulService(context, intentNotification);
    }
  }

  /**
   * Checks if the service is running based on class name.
   * @param serviceClass - class name to check
   * @return boolean indicating service is running
   */
  private boolean isServiceRunning(Class<?> serviceClass) {
    ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    // Loop through running services
    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
      if (serviceClass.getName().equals(service.service.getClassName())) {
        //If a service with a matching classname is found, it is running.
        //Return true (note that we display only the classname of the service, not whole packagepath)
        int i = serviceClass.getName().lastIndexOf(".");
        Logger2.getInstance().log(serviceClass.getName().substring(i) + " is still running as intended...", 'i', "Nimbo-NoticSrvChkRcvr", true);
        return true;
      }
    }
    //If we get here, then no service with a matching classname was found. Return false.
    //(note that we display only the classname of the service, not whole packagepath)
    int x = serviceClass.getName().lastIndexOf(".");
    Logger2.getInstance().log(serviceClass.getName().substring(x) + " has been shutdown!!! We will attempt to re-start...", 'e', "Nimbo-NoticSrvChkRcvr", true);
    return false;
  }
}
