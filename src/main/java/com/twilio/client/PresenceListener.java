package com.twilio.client;

/**
 * This listener is to notify about presence status of the Device.
 *
 */
public interface PresenceListener {
    /**
     * Called when presence changes.
     *
     * @param device  device
     * @param presence presence
     */
    void onPresenceChanged(Device device, PresenceEvent presence);

    /**
     * Called after Device has started listening for presence events.
     *
     * @param device  device
     */
    void onStartListening(Device device);

    /**
     * Called after Device has stopped listening for presence events.
     *
     * @param device  device
     */
    void onStopListening(Device device);

    /**
     * Called when the {@link Device} instance stops listening for presence events because of an error.
     *
     * @param device the {@link Device} for which the listening for presence events has stopped.
     * @param errorCode the error code
     * @param error error message
     */
    void onStopListening(Device device, int errorCode, String error);

    /**
     * Called to determine if the presence events should be forwarded to the {@link PresenceListener}
     *
     * @param device {@link Device}
     * @return true to receive presence events
     */
    boolean receivePresenceEvents(Device device);
}
