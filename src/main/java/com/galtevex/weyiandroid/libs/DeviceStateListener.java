/*
 * A voice device listener for a pending contact request. Device readiness is ignored. Once the
 * device is listening, the request is connected according to its type. An init failure resets the
 * connection to NotStarted, tells the service listener the request failed and restarts searching.
 */
package com.galtevex.weyiandroid.libs;

import com.twilio.client.Device;

    class DeviceStateListener implements VoiceClientListener {
        final WeyiConnection connection;
        final ContactInfo callback;

        DeviceStateListener(WeyiConnection owner,ContactInfo callback)
        {
            this.connection=owner;
            this.callback =callback;
        }

        @Override
        public void onDeviceReady(Device device) {

        }

        @Override
        public void onInitFailed() {
            connection.state = ConnectionState.NotStarted;
            if(connection.serviceListener!=null)
                connection.serviceListener.onRequestFailed();
            connection.startSearching();
        }

        @Override
        public void onDeviceListening(Device device) {
            // Both interview types connect as a candidate and InterpreterNeeded connects a
            // supporting call; other types produce no action.
            switch(callback.requestType) {
                case InterviewCandidate:
                    connection.connectCandidate(callback);
                    break;
                case InterviewCall:
                    connection.connectCandidate(callback);
                    break;
                case InterpreterNeeded:
                    connection.connectSupportingCall(callback);
                    break;
            }
        }
    }
