/*
 * Stand-in for Twilio Client's com.twilio.client.Connection (the voice SDK is not served).
 * An incoming call from TwilioImpl.dialIn starts PENDING; accept() moves it to CONNECTING and then
 * CONNECTED, calling the listener's onConnecting and onConnected; disconnect() ends it and calls
 * onDisconnected; drop(...) plays the call dropping on the far side and calls onError. Callbacks arrive on the main looper, after the caller has set its listener.
 * What the app did (accepted, muted, disconnected) stays readable. No audio is carried.
 */
package com.twilio.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.twilio.client.impl.TwilioImpl;

public class Connection implements Parcelable {
    final int id;
    private final Device device;
    private final String from;
    private ConnectionState state = ConnectionState.PENDING;
    private ConnectionListener listener;
    private boolean muted;
    private boolean accepted;

    public Connection(int id, Device device, String from) {
        this.id = id;
        this.device = device;
        this.from = from;
        device.connections.add(this);
    }

    public int getId() {
        return id;
    }

    public String getFrom() {
        return from;
    }

    public ConnectionState getState() {
        return state;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setConnectionListener(ConnectionListener listener) {
        this.listener = listener;
    }

    public void accept() {
        if (state != ConnectionState.PENDING) {
            return;
        }
        accepted = true;
        state = ConnectionState.CONNECTING;
        Device.post(new Runnable() {
            public void run() {
                if (state != ConnectionState.CONNECTING) {
                    return;
                }
                if (listener != null) {
                    listener.onConnecting(Connection.this);
                }
                state = ConnectionState.CONNECTED;
                if (listener != null) {
                    listener.onConnected(Connection.this);
                }
            }
        });
    }

    public void disconnect() {
        if (state == ConnectionState.DISCONNECTED) {
            return;
        }
        state = ConnectionState.DISCONNECTED;
        device.connections.remove(this);
        Device.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onDisconnected(Connection.this);
                }
            }
        });
    }

    /** Far side: the call drops (the client's network, say); the listener hears onError. */
    public void drop(final int errorCode, final String errorMessage) {
        if (state == ConnectionState.DISCONNECTED) {
            return;
        }
        state = ConnectionState.DISCONNECTED;
        device.connections.remove(this);
        Device.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onError(Connection.this, errorCode, errorMessage);
                }
            }
        });
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
    }

    public static final Creator<Connection> CREATOR = new Creator<Connection>() {
        public Connection createFromParcel(Parcel in) {
            return TwilioImpl.getInstance().findConnection(in.readInt());
        }

        public Connection[] newArray(int size) {
            return new Connection[size];
        }
    };
}
