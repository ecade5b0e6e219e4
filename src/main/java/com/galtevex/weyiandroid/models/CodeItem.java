package com.galtevex.weyiandroid.models;

/**
 * One proficiency code of the code list (ProficiencyCodesListener). The list shows its long text.
 */
public class CodeItem {

    int codeId;
    String codeShort;
    String codeLong;
    String sortOrder;
    int systemLanguageId;
    boolean available;

    public CodeItem(int codeId, String codeShort, String codeLong, String sortOrder, int systemLanguageId, boolean available) {
        this.codeId = codeId;
        this.codeShort = codeShort;
        this.codeLong = codeLong;
        this.sortOrder = sortOrder;
        this.systemLanguageId = systemLanguageId;
        this.available = available;
    }

    public String getValue() {
        return codeLong;
    }
}
