/*
 * Broadcast receiver that logs every intent it gets. For connectivity-change broadcasts it runs
 * the owning service's connection check, which reconnects, requests an id or tears the client down
 * depending on network and socket state.
 */
package com.galtevex.weyiandroid.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtevex.weyiandroid.support.Logger2;

class ConnectivityReceiver extends BroadcastReceiver {

    final NotificationService service;

    ConnectivityReceiver(NotificationService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger2.getInstance().log("Service ConnectivityReceiver has received an intent: " + action, 'v', "Weyi-NotificationSrv", false);
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
            service.checkConnectionStatus();
        }
    }
}
