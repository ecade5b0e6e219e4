package com.galtevex.weyiandroid.events;

/**
 * An event of the notification service, e.g. the "ServiceAlarm" that scheduleServiceCheck names
 * when it sets the periodic check: where it happened (x, y), its name, two texts, a count and two
 * further values. The service builds it and reads none of them back, so it keeps none.
 */
public class ServiceEvent {

    public ServiceEvent(float x, float y, String name, String category, String label, int count, Object data, Object extra) {
    }
}
