package com.galtevex.weyiandroid.model;

/**
 * One availability code of "CodeList/ProviderScheduleAvailable" (ScheduleAvailableListener); the
 * schedule form's spinner shows its long text.
 */
public class ScheduleAvailableCode {

    String codeLong;

    public ScheduleAvailableCode(int codeId, String codeShort, String codeLong, String sortOrder, int systemLanguageId, boolean available) {
        this.codeLong = codeLong;
    }

    public String getName() {
        return codeLong;
    }
}
