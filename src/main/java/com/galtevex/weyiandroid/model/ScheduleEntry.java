package com.galtevex.weyiandroid.model;

/**
 * One time slot of a working schedule day ("Provider/WorkingSchedule" and
 * "Provider/WorkingSchedule/Today" answers).
 */
public class ScheduleEntry {

    String theDate;
    String dateDescription;
    String weekDayDescription;
    String hourRange;
    String availableStatus;
    String timeFromText;
    String timeToText;

    public ScheduleEntry(String theDate, String dateDescription, String weekDayDescription, String timeFrom, String timeTo, String hourRange, int availableCodeId, String availableStatus, String timeFromText, String timeToText) {
        this.theDate = theDate;
        this.dateDescription = dateDescription;
        this.weekDayDescription = weekDayDescription;
        this.hourRange = hourRange;
        this.availableStatus = availableStatus;
        this.timeFromText = timeFromText;
        this.timeToText = timeToText;
    }

    /** The week day, e.g. "Monday". */
    public String getTitle() {
        return weekDayDescription;
    }

    /** The slot's local date as the server sends it (TheDate_Local). */
    public String getDate() {
        return theDate;
    }

    /** The slot's hours (HourRange). */
    public String getTime() {
        return hourRange;
    }

    /** The availability of the slot (AvailableStatus). */
    public String getSubtitle() {
        return availableStatus;
    }

    /** The date's description (DateDescription). */
    public String getDetails() {
        return dateDescription;
    }

    /** The start time as text (TimeFrom_LocalStr). */
    public String getStart() {
        return timeFromText;
    }

    /** The end time as text (TimeTo_LocalStr). */
    public String getEnd() {
        return timeToText;
    }
}
