package com.galtevex.weyiandroid.model;

/**
 * A region as SelectRegionItemClickListener hands it on: its id, phone code ("+1"), name and
 * abbreviation ("US"), the values SettingsManager.saveRegion stores. The region list is built
 * from models.Region, which extends this class.
 */
public class Region {

    protected int id;
    protected String code;
    protected String name;
    protected String abbreviation;

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getAbbreviation() {
        return abbreviation;
    }
}
