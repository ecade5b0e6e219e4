/*
 * Stand-in for Twilio Client's com.twilio.client.impl.TwilioImpl (the voice SDK is not served),
 * the shared object behind the in-tree com.twilio.client.Twilio. It initializes once, makes
 * devices from capability tokens and keeps every device and call it made. dialIn(...) plays a
 * client dialling in (Connection.drop plays the call dropping).
 */
package com.twilio.client.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twilio.client.CapabilityParameter;
import com.twilio.client.Connection;
import com.twilio.client.Device;
import com.twilio.client.InitListener;
import com.twilio.client.PresenceListener;
import com.twilio.client.impl.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class TwilioImpl {
    static final Logger logger = Logger.getLogger(TwilioImpl.class);
    private static final String VERSION = "1.2.15-standin";
    private static TwilioImpl instance;

    private Context context;
    private int nextId = 1;
    private final List<Device> devices = new ArrayList<Device>();
    private final List<Connection> connections = new ArrayList<Connection>();

    public static synchronized TwilioImpl getInstance() {
        if (instance == null) {
            instance = new TwilioImpl();
        }
        return instance;
    }

    public void initialize(Context context, final InitListener listener) {
        final boolean again = this.context != null;
        this.context = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (again) {
                    listener.onInitializationError(
                            new IllegalStateException("Twilio.initialize() already called"));
                } else {
                    listener.onInitialized();
                }
            }
        });
    }

    public Device createDevice(String capabilityToken, PresenceListener listener) {
        if (context == null) {
            logger.e("createDevice called before initialize");
            return null;
        }
        Device device = new Device(nextId++, capabilityToken, listener);
        devices.add(device);
        return device;
    }

    public String getVersion() {
        return VERSION;
    }

    public void removeDevice(Device device) {
        devices.remove(device);
    }

    public Device findDevice(int id) {
        for (Device d : devices) {
            if (d.getId() == id) {
                return d;
            }
        }
        return null;
    }

    public Connection findConnection(int id) {
        for (Connection c : connections) {
            if (c.getId() == id) {
                return c;
            }
        }
        return null;
    }

    /**
     * A client dials in to the listening device whose client name is {@code to} (any listening
     * device when null). The new pending Connection reaches the app through the device's
     * incoming PendingIntent, with the device and the connection as extras. Returns it, or null
     * when no device takes calls under that name.
     */
    public Connection dialIn(String from, String to) {
        for (int i = devices.size() - 1; i >= 0; i--) {
            Device device = devices.get(i);
            Object name = device.getCapabilities().get(CapabilityParameter.CLIENT_NAME);
            if (device.getState() != Device.State.READY || device.getIncomingIntent() == null
                    || (to != null && !to.equalsIgnoreCase(String.valueOf(name)))) {
                continue;
            }
            Connection connection = new Connection(nextId++, device, from);
            connections.add(connection);
            Intent fillIn = new Intent();
            fillIn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            fillIn.putExtra(Device.EXTRA_DEVICE, device);
            fillIn.putExtra(Device.EXTRA_CONNECTION, connection);
            try {
                device.getIncomingIntent().send(context, 0, fillIn);
            } catch (Exception e) {
                logger.w("Incoming intent could not be sent", e);
            }
            return connection;
        }
        logger.w("No device listens as " + to, null);
        return null;
    }
}
