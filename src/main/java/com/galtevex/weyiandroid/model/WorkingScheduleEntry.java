/*
 * Holds the six values of one schedule post and hands them back unchanged through getters for the
 * request that sends them.
 */
package com.galtevex.weyiandroid.model;

/**
 * A schedule the provider sets in WorkingScheduleActivity, posted by
 * ProviderRepository.postWorkingSchedule to "Provider/WorkingSchedule".
 */
public class WorkingScheduleEntry {

    String fromDate;
    String toDate;
    int availableCodeId;
    String fromTime;
    String toTime;
    boolean notAvailableForTheRest;

    /**
     * Nothing is checked: null strings, any code id and dates or times in any format are stored
     * exactly as given.
     */
    public WorkingScheduleEntry(String fromDate, String toDate, int availableCodeId, String fromTime, String toTime, boolean notAvailableForTheRest) {
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.availableCodeId = availableCodeId;
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.notAvailableForTheRest = notAvailableForTheRest;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public int getAvailableCodeId() {
        return availableCodeId;
    }

    public String getFromTime() {
        return fromTime;
    }

    public String getToTime() {
        return toTime;
    }

    public boolean isNotAvailableForTheRest() {
        return notAvailableForTheRest;
    }
}
