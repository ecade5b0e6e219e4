package com.galtevex.weyiandroid.model;

/**
 * One way to change today's schedule ("Provider/DailyScheduleOption" answer). Its code id is what
 * "Provider/TodayScheduleChange/<id>" posts.
 */
public class DailyScheduleOption {

    String category;
    int codeId;
    String codeShort;
    String codeLong;
    String sortOrder;
    int systemLanguageId;
    boolean available;

    public DailyScheduleOption(String category, int codeId, String codeShort, String codeLong, String sortOrder, int systemLanguageId, boolean available) {
        this.category = category;
        this.codeId = codeId;
        this.codeShort = codeShort;
        this.codeLong = codeLong;
        this.sortOrder = sortOrder;
        this.systemLanguageId = systemLanguageId;
        this.available = available;
    }

    public int getId() {
        return codeId;
    }

    public String getLabel() {
        return codeLong;
    }
}
