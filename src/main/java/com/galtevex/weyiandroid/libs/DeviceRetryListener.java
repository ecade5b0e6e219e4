/*
 * A voice device listener bound to a session id. When the device is ready it ensures the session
 * client for that id, and when it is listening it reports the listening status. Init failure is
 * ignored, so this listener neither resets state nor retries.
 */
package com.galtevex.weyiandroid.libs;

import com.twilio.client.Device;

    class DeviceRetryListener implements VoiceClientListener {

        final WeyiConnection connection;
        final String sessionId;

        DeviceRetryListener(WeyiConnection owner, String sessionId)
        {
            this.connection=owner;
            this.sessionId=sessionId;
        }



        @Override
        public void onDeviceReady(Device device) {
            connection.twilioSession.ensureClient(this.sessionId);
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
