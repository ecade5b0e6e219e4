/*
 * Stand-in for Twilio Client's com.twilio.client.TwilioClientService (the voice SDK is not
 * served): the service whose managers the in-tree ServiceBinder hands out.
 */
package com.twilio.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.twilio.client.impl.CallControlManager;
import com.twilio.client.impl.MediaManager;
import com.twilio.client.impl.net.EventStreamManager;

public class TwilioClientService extends Service {

    public static class Managers {
        private final CallControlManager callManager = new CallControlManager();
        private final EventStreamManager eventStreamManager = new EventStreamManager();
        private final MediaManager mediaManager = new MediaManager();

        public CallControlManager getCallManager() {
            return callManager;
        }

        /** The stand-in's call manager is made without fail, so there is no error to give. */
        public Exception getCallManagerError() {
            return null;
        }

        public EventStreamManager getEventStreamManager() {
            return eventStreamManager;
        }

        public MediaManager getMediaManager() {
            return mediaManager;
        }
    }

    final Managers managers = new Managers();

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }
}
