/*
 * Runs in the background to check that the notification registration id is known, and once it is,
 * posts the device token. A failed attempt requeues message 12288 on notificationHandler 5000 ms
 * later, so the check repeats. An attempt fails when the remote service is not bound yet, when the
 * id is still empty, or when a RemoteException is thrown. Once an id exists, nothing is requeued.
 */
package com.galtevex.weyiandroid;

import android.os.Message;
import android.os.RemoteException;

import com.galtevex.weyiandroid.support.Logger2;

class MainNotificationCheckThread extends Thread {

    final MainHandler handler;

    MainNotificationCheckThread(MainHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void run() {

        if (handler.activity.debugEnabled == true)
            Logger2.getInstance().log("Handler attempting to test NotificationId and Token status....", 'd', "Weyi-Main:Handler", false);

        try {

            if (handler.activity.notificationSettings != null) {
                // When the remote service is running and reports a different status, that value
                // replaces the registration id stored in the session.
                if ((handler.activity.notificationSettings.isRunning() == true) && (!handler.activity.userSession.getRegistrationId().equals(handler.activity.notificationSettings.getStatus())))
                    handler.activity.userSession.setRegistrationId(handler.activity.notificationSettings.getStatus());

                if (handler.activity.userSession.getRegistrationId().equalsIgnoreCase("") == true) {
                    Logger2.getInstance().log("NotificationID still hasn't been established....", 'i', "Weyi-Main:Handler", false);
                    handler.activity.notificationHandler.removeMessages(12288);
                    handler.activity.notificationHandler.sendMessageDelayed(Message.obtain(handler.activity.notificationHandler, 12288), 5000L);
                } else {
                    if (handler.activity.debugEnabled == true)
                        Logger2.getInstance().log("NotificationID established: " + handler.activity.userSession.getRegistrationId(), 'd', "Weyi-Main:Handler", false);

                    if (handler.activity.userSession.isTokenValid() == true) {
                        if (handler.activity.debugEnabled == true)
                            Logger2.getInstance().log("FRESH SESSION TOKEN ... Posting Tokens...", 'd', "Weyi-Main:Handler", false);
                        // Tokens are posted only when the session token is valid; with an id but
                        // an invalid token, this check ends without posting or retrying.
                        handler.activity.notificationRegistrar.postDeviceToken();
                    }
                }
            } else {
                // A null notificationSettings means MainRemoteServiceConnection has not connected
                // yet, so the check runs again later.
                handler.activity.notificationHandler.removeMessages(12288);
                handler.activity.notificationHandler.sendMessageDelayed(Message.obtain(handler.activity.notificationHandler, 12288), 5000L);
            }
        } catch (RemoteException e) {
            // The error is logged and the same 5000 ms retry is queued, so a failing remote call
            // does not stop the polling.
            handler.activity.logError(e, "RemoteException occurred while communicating with Remote Service", true, false);
            handler.activity.notificationHandler.removeMessages(12288);
            handler.activity.notificationHandler.sendMessageDelayed(Message.obtain(handler.activity.notificationHandler, 12288), 5000L);
        }

    }

}
