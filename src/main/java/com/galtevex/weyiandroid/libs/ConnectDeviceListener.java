/*
 * Follows a voice device through start-up for a pending contact request. When the device is ready
 * it ensures the session client for the given session id. When it is listening it connects the
 * request according to its type. On failure it resets the connection to NotStarted, reports the
 * failed request and starts searching again.
 */
package com.galtevex.weyiandroid.libs;

import com.twilio.client.Device;

    class ConnectDeviceListener implements VoiceClientListener {
        final WeyiConnection connection;
        final String sessionId;
        final ContactInfo callback;

        ConnectDeviceListener(WeyiConnection owner, String sessionId, ContactInfo callback)
        {
            this.connection=owner;
            this.sessionId=sessionId;
            this.callback=callback;
        }

        @Override
        public void onDeviceReady(Device device) {
            connection.twilioSession.ensureClient(this.sessionId);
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
            // InterviewCandidate and InterviewCall both connect as a candidate, InterpreterNeeded
            // connects a supporting call, and any other type does nothing.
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
