/*
 * Handles binding to the connection service. The binder is cast to ConnectionBinder, whose
 * connection becomes the activity's, and the connection is then either started here or attached
 * through the activity.
 */
package com.galtevex.weyiandroid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.galtevex.weyiandroid.libs.ConnectionBinder;
import com.galtevex.weyiandroid.support.Logger2;

class MainServiceConnection implements ServiceConnection {
    final MainPageActivityLite activity;

    MainServiceConnection(MainPageActivityLite activity)
    {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(
            ComponentName componentName,
            IBinder service)
    {
        // The cast only works when the service hands back its own ConnectionBinder object, which
        // happens only within the same process.
        ConnectionBinder connectionBinder = (ConnectionBinder) service;
        activity.connection = connectionBinder.getConnection();
        Logger2.getInstance().log(String.valueOf(activity.connection.connectionId), 'i', "Weyi-Main:DEBUG", false);
        if (activity.connection != null)
        {
            activity.connection.started = false;

            // With provider DPT, compared ignoring case, the activity instance becomes the
            // connection's host and listener before start; any other provider goes through
            // attachConnection.
            if (activity.providerInService.equalsIgnoreCase("DPT"))
            {
                activity.connection.hostActivity = activity.activityInstance;
                activity.connection.appContext = activity.getApplicationContext();
                activity.connection.serviceListener = activity.activityInstance;
                activity.connection.start();
            }
            else
            {
                activity.attachConnection();
            }
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName componentName)
    {
        // Disconnect only logs the component, and activity.connection keeps its reference.
        Logger2.getInstance().log(String.valueOf(componentName), 'i', "Weyi-Main:DEBUG", false);
    }
}
