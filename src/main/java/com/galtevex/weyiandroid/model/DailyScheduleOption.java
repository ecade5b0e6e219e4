package com.galtevex.weyiandroid.model;

/**
 * One way to change today's schedule ("Provider/DailyScheduleOption" answer). Its code id is what
 * "Provider/TodayScheduleChange/<id>" posts.
 */
public class DailyScheduleOption {

    int codeId;
    String codeLong;

    public DailyScheduleOption(String category, int codeId, String codeShort, String codeLong, String sortOrder, int systemLanguageId, boolean available) {
        this.codeId = codeId;
        this.codeLong = codeLong;
    }

    public int getId() {
        return codeId;
    }

    public String getLabel() {
        return codeLong;
    }
}
