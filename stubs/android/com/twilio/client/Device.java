/*
 * Stand-in for Twilio Client's com.twilio.client.Device (the voice SDK is not served).
 * A device is made from a capability token: a JWT whose payload holds "iss" (account SID) and a
 * space-separated "scope" with "scope:client:incoming?clientName=NAME". With it the device is
 * READY (BUSY while a call is up); a token update registers it again and calls onStartListening.
 * A client dialling in comes from TwilioImpl.dialIn(...), which hands the Connection to the app
 * through the PendingIntent given to setIncomingIntent (extras EXTRA_DEVICE, EXTRA_CONNECTION).
 * No network, no audio.
 */
package com.twilio.client;

import android.app.PendingIntent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.twilio.client.impl.TwilioImpl;
import com.twilio.client.impl.logging.Logger;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class Device implements Parcelable {
    public static final String EXTRA_DEVICE = "com.twilio.client.Device";
    public static final String EXTRA_CONNECTION = "com.twilio.client.Connection";

    public enum State { OFFLINE, READY, BUSY }

    static final Logger logger = Logger.getLogger(Device.class);

    final int id;
    private String capabilityToken;
    private Map<CapabilityParameter, Object> capabilities;
    private final PresenceListener listener;
    private PendingIntent incomingIntent;
    private boolean listening;
    private boolean released;
    final List<Connection> connections = new ArrayList<Connection>();

    public Device(int id, String capabilityToken, PresenceListener listener) {
        this.id = id;
        this.listener = listener;
        setToken(capabilityToken);
    }

    private void setToken(String token) {
        this.capabilityToken = token;
        this.capabilities = parseCapabilities(token);
        this.listening = !released && capabilities.get(CapabilityParameter.CLIENT_NAME) != null
                && Boolean.TRUE.equals(capabilities.get(CapabilityParameter.INCOMING));
    }

    public int getId() {
        return id;
    }

    public State getState() {
        if (!listening) {
            return State.OFFLINE;
        }
        for (Connection c : connections) {
            if (c.getState() == ConnectionState.CONNECTING || c.getState() == ConnectionState.CONNECTED) {
                return State.BUSY;
            }
        }
        return State.READY;
    }

    public Map<CapabilityParameter, Object> getCapabilities() {
        return capabilities;
    }

    public String getCapabilityToken() {
        return capabilityToken;
    }

    public void setIncomingIntent(PendingIntent intent) {
        this.incomingIntent = intent;
    }

    public PendingIntent getIncomingIntent() {
        return incomingIntent;
    }

    /** Registers again with the new token; onStartListening follows when it may take calls. */
    public void updateCapabilityToken(String token) {
        if (released) {
            return;
        }
        setToken(token);
        if (listening) {
            post(new Runnable() {
                public void run() {
                    if (listening && listener != null) {
                        listener.onStartListening(Device.this);
                    }
                }
            });
        }
    }

    public void unlisten() {
        if (!listening) {
            return;
        }
        listening = false;
        post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onStopListening(Device.this);
                }
            }
        });
    }

    public void disconnectAll() {
        for (Connection c : new ArrayList<Connection>(connections)) {
            c.disconnect();
        }
    }

    public void release() {
        disconnectAll();
        listening = false;
        released = true;
        TwilioImpl.getInstance().removeDevice(this);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Reads the capabilities out of the token's JWT payload; an unreadable token grants none. */
    static Map<CapabilityParameter, Object> parseCapabilities(String token) {
        Map<CapabilityParameter, Object> caps = new EnumMap<CapabilityParameter, Object>(CapabilityParameter.class);
        caps.put(CapabilityParameter.INCOMING, Boolean.FALSE);
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length < 2) {
            logger.w("Capability token is not a JWT; no capabilities granted", null);
            return caps;
        }
        try {
            JSONObject claims = new JSONObject(new String(Base64.decode(parts[1],
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), "UTF-8"));
            if (claims.has("iss")) {
                caps.put(CapabilityParameter.ACCOUNT_SID, claims.getString("iss"));
            }
            for (String scope : claims.optString("scope").trim().split("\\s+")) {
                String[] sp = scope.split("\\?", 2);
                Map<String, String> params = new java.util.HashMap<String, String>();
                if (sp.length > 1) {
                    for (String kv : sp[1].split("&")) {
                        String[] p = kv.split("=", 2);
                        params.put(p[0], p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
                    }
                }
                if (sp[0].equals("scope:client:incoming")) {
                    caps.put(CapabilityParameter.INCOMING, Boolean.TRUE);
                    if (params.get("clientName") != null) {
                        caps.put(CapabilityParameter.CLIENT_NAME, params.get("clientName"));
                    }
                }
            }
        } catch (Exception e) {
            logger.w("Capability token could not be read", e);
        }
        return caps;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Only the id travels; it is looked up again on the way out, so the same object arrives. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
    }

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        public Device createFromParcel(Parcel in) {
            return TwilioImpl.getInstance().findDevice(in.readInt());
        }

        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
}
