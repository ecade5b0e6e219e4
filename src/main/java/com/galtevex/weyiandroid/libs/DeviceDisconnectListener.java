/*
 * A voice device listener that ignores readiness and init failure; once the device is listening,
 * it only reports the listening status through the connection.
 */
package com.galtevex.weyiandroid.libs;

import com.twilio.client.Device;

    class DeviceDisconnectListener implements VoiceClientListener {
        final WeyiConnection connection;

        DeviceDisconnectListener(WeyiConnection owner)
        {
            this.connection=owner;
        }


        @Override
        public void onDeviceReady(Device device) {

        }

        @Override
        public void onInitFailed() {

        }

        @Override
        public void onDeviceListening(Device device) {
            //send listening status:
            connection.sendListeningStatus();
        }
    }
