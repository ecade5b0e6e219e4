package com.galtevex.weyiandroid.models;

/**
 * One entry of a code list, such as the proficiency codes (ProficiencyCodesListener). The list shows
 * its long text.
 */
public class CodeItem {

    String codeLong;

    public CodeItem(int codeId, String codeShort, String codeLong, String sortOrder, int systemLanguageId, boolean available) {
        this.codeLong = codeLong;
    }

    public String getValue() {
        return codeLong;
    }
}
