package com.galtevex.weyiandroid.model;

/**
 * One availability code of "CodeList/ProviderScheduleAvailable" (ScheduleAvailableListener); the
 * schedule form's spinner shows its long text.
 */
public class ScheduleAvailableCode {

    int codeId;
    String codeShort;
    String codeLong;
    String sortOrder;
    int systemLanguageId;
    boolean available;

    public ScheduleAvailableCode(int codeId, String codeShort, String codeLong, String sortOrder, int systemLanguageId, boolean available) {
        this.codeId = codeId;
        this.codeShort = codeShort;
        this.codeLong = codeLong;
        this.sortOrder = sortOrder;
        this.systemLanguageId = systemLanguageId;
        this.available = available;
    }

    public String getName() {
        return codeLong;
    }
}
