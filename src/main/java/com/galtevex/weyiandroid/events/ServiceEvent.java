package com.galtevex.weyiandroid.events;

/**
 * An event of the notification service, e.g. the "ServiceAlarm" that scheduleServiceCheck names
 * when it sets the periodic check: where it happened (x, y), its name, two texts, a count and two
 * further values. It only holds what it is given.
 */
public class ServiceEvent {

    public final float x;
    public final float y;
    public final String name;
    public final String category;
    public final String label;
    public final int count;
    public final Object data;
    public final Object extra;

    public ServiceEvent(float x, float y, String name, String category, String label, int count, Object data, Object extra) {
        this.x = x;
        this.y = y;
        this.name = name;
        this.category = category;
        this.label = label;
        this.count = count;
        this.data = data;
        this.extra = extra;
    }
}
