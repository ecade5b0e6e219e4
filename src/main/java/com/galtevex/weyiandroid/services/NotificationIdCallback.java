package com.galtevex.weyiandroid.services;

import com.galtevex.weyiandroid.listeners.UpdateListener;
import com.galtevex.weyiandroid.support.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Handles the answer to "WEYIServer/DeviceToken". The update task stores each member of the
 * answer as "<name>.json" in the app's files, so {"DeviceToken": "<id>"} leaves the private
 * notification id in DeviceToken.json. The id is saved as the registration id and registered
 * with the server; the service's periodic check then opens the socket with it.
 * isECWTR is true when the id was requested because the notification server changed.
 */
class NotificationIdCallback implements UpdateListener {

    final NotificationService service;
    final boolean isECWTR;

    NotificationIdCallback(NotificationService service, boolean isECWTR) {
        this.service = service;
        this.isECWTR = isECWTR;
    }

    @Override
    public void onDone() {
        String id = readStoredId();
        if (id == null || id.length() == 0) {
            Logger2.getInstance().log("No WeyiPrivateNotificationID in the DeviceToken answer. Will retry with the next check...", 'w', "Weyi-NotificationSrv", true);
            return;
        }
        Logger2.getInstance().log("WeyiPrivateNotificationID received" + (isECWTR ? " after a notification server change" : "") + "...", 'i', "Weyi-NotificationSrv", true);
        service.serverClient.setRegistrationId(id);
        service.privateNotificationId = id;
        service.hasPrivateId = true;
        service.registerDevice();
    }

    @Override
    public void onPosition(int position) {
    }

    @Override
    public void onMessage(String message) {
        Logger2.getInstance().log("Retrieving WeyiPrivateNotificationID failed: " + message, 'e', "Weyi-NotificationSrv", true);
    }

    private String readStoredId() {
        InputStream in = null;
        try {
            in = service.getApplicationContext().openFileInput("DeviceToken.json");
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            int read;
            while ((read = in.read(buffer)) != -1) {
                content.write(buffer, 0, read);
            }
            return content.toString("UTF-8").trim();
        } catch (IOException e) {
            service.logException(e, "Unable to read the stored DeviceToken answer", true, false, false);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
