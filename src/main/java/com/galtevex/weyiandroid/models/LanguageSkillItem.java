/*
 * Holds one language of the provider as fixed values: the language's id and name, plus the
 * proficiency's code id and its text. The constructor sets each of these once, and its getter
 * returns it unchanged, since nothing in the class writes them again.
 */
package com.galtevex.weyiandroid.models;

/**
 * One language of the provider ("Provider/Language" answer): the language and the proficiency
 * held in it.
 */
public class LanguageSkillItem {

    int languageId;
    String languageName;
    int proficiencyCodeId;
    String proficiency;

    public LanguageSkillItem(int providerLanguageId, int languageId, String languageName, int proficiencyCodeId, String proficiency, String userName) {
        this.languageId = languageId;
        this.languageName = languageName;
        this.proficiencyCodeId = proficiencyCodeId;
        this.proficiency = proficiency;
    }

    public int getLanguageId() {
        return languageId;
    }

    public String getLanguageName() {
        return languageName;
    }

    public int getProficiencyCodeId() {
        return proficiencyCodeId;
    }

    public String getProficiency() {
        return proficiency;
    }
}
