package com.galtevex.weyiandroid.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtevex.weyiandroid.support.Logger2;

/**
 * Follows the main page in and out of the foreground. While it is in front, an incoming request
 * (message 1) shows only a status-bar notification instead of the full-screen alert.
 */
class MainPageStateReceiver extends BroadcastReceiver {

    final NotificationService service;

    MainPageStateReceiver(NotificationService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger2.getInstance().log("Service MainPageStateReceiver has received an intent: " + action, 'v', "Weyi-NotificationSrv", false);
        if ("com.galtevex.weyiandroid.provider.mainPageInForeground".equals(action)) {
            service.foreground = true;
        } else if ("com.galtevex.weyiandroid.provider.mainPageInBackground".equals(action)) {
            service.foreground = false;
        }
    }
}
