/*
 * Android Binder that lets a bound client reach the managers of a TwilioClientService. Each getter
 * reads the service's managers object when called, so callers see whatever manager or call-manager
 * error the service holds at that moment.
 */
package com.twilio.client;

import android.os.Binder;

import com.twilio.client.impl.CallControlManager;
import com.twilio.client.impl.MediaManager;
import com.twilio.client.impl.net.EventStreamManager;

/**
 * Binder giving access to the managers of a {@link TwilioClientService}.
 **/
public class ServiceBinder extends Binder {
    /**
     * The service whose managers every getter delegates to; fixed at construction.
     */
    final TwilioClientService service;

    public ServiceBinder(TwilioClientService service) {
        this.service = service;
    }

    public CallControlManager getCallManager() {
        return service.managers.getCallManager();
    }

    public Exception getCallManagerError() {
        return service.managers.getCallManagerError();
    }

    public EventStreamManager getEventStreamManager() {
        return service.managers.getEventStreamManager();
    }

    public MediaManager getMediaManager() {
        return service.managers.getMediaManager();
    }
}
