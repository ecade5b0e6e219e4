package com.galtevex.weyiandroid.services;

import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.support.Logger2;

/**
 * Handles the reply to NotificationService.registerDevice ("Provider/Device"). On 200 the stored
 * registration id becomes the current one, so the periodic check stops registering it again; any
 * other outcome is only logged and the next check tries again.
 */
class DeviceRegistrationCallback implements ApiCallback {

    final NotificationService service;

    DeviceRegistrationCallback(NotificationService service) {
        this.service = service;
    }

    @Override
    public void onPositionValue(int status, String result) {
        if (status == 200) {
            service.serverClient.setCurrentRegistrationId(service.serverClient.getRegistrationId());
            Logger2.getInstance().log("Device registered for notifications...", 'i', "Weyi-NotificationSrv", true);
        } else {
            Logger2.getInstance().log("Registering the device failed (" + status + "): " + result, 'w', "Weyi-NotificationSrv", true);
        }
    }

    @Override
    public void onPositionChanged(int position) {
    }

    @Override
    public void onMessage(String message) {
        Logger2.getInstance().log("APIrequestPost failed: " + message, 'e', "Weyi-NotificationSrv", true);
    }
}
