package com.galtevex.weyiandroid.model;

import com.galtevex.weyiandroid.models.CodeItem;

/**
 * One availability code of "CodeList/ProviderScheduleAvailable" (ScheduleAvailableListener), an
 * entry of a code list like the proficiency codes; the schedule form's spinner shows its long text.
 */
public class ScheduleAvailableCode extends CodeItem {

    public ScheduleAvailableCode(int codeId, String codeShort, String codeLong, String sortOrder, int systemLanguageId, boolean available) {
        super(codeId, codeShort, codeLong, sortOrder, systemLanguageId, available);
    }

    public String getName() {
        return getValue();
    }
}
