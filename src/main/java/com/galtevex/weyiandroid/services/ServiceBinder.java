/*
 * Binder that onBind hands to clients, answering from the service's registration state: isRunning
 * is true once an id is known, getStatus returns that id or an empty string, and isAvailable is
 * always false.
 */
package com.galtevex.weyiandroid.services;

import com.galtevex.weyiandroid.listeners.RemoteServiceStub;

class ServiceBinder extends RemoteServiceStub {

    final NotificationService service;

    ServiceBinder(NotificationService service) {
        super();
        this.service = service;
    }

    @Override
    public boolean isRunning() {
        return service.hasPrivateId;
    }

    @Override
    public String getStatus() {
        if (service.hasPrivateId) return service.privateNotificationId;
        return "";
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
