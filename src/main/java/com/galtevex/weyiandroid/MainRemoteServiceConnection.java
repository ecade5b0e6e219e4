/*
 * Binds the main page to the remote notification service: on connect it wraps the binder with
 * RemoteServiceStub.asInterface, stores the result as notificationSettings and sets serviceBound.
 */
package com.galtevex.weyiandroid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.galtevex.weyiandroid.listeners.RemoteServiceStub;
import com.galtevex.weyiandroid.support.Logger2;

class MainRemoteServiceConnection implements ServiceConnection {

    final MainPageActivityLite activity;

    MainRemoteServiceConnection(MainPageActivityLite activity) {
        this.activity = activity;
    }

    public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
        activity.notificationSettings = RemoteServiceStub.asInterface(serviceBinder);
        activity.serviceBound = true;
        Logger2.getInstance().log("onServiceConnected has been completed for connecting with Remote Service....", 'i', "Weyi-Main:Remote", false);
    }

    public void onServiceDisconnected(ComponentName className) {
        // Only serviceBound is cleared on disconnect, and notificationSettings keeps its last
        // value, so null checks on it still pass.
        activity.serviceBound = false;
        Logger2.getInstance().log("onServiceDisconnected has been completed for disconnecting with Remote Service....", 'i', "Weyi-Main:Remote", false);
    }
}
