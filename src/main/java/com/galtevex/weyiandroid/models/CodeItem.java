package com.galtevex.weyiandroid.models;

/**
 * One proficiency code of the code list (ProficiencyCodesListener). The list shows its long text.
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
