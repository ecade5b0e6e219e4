package com.galtevex.weyiandroid.models;

/**
 * One entry of the "Region/<systemLanguageId>" answer (RegionsListener) or of the regions list
 * SelectRegionActivity builds. RegionAdapter shows it by country: the flag drawable is named after
 * the lower-cased abbreviation and the label is the region name.
 */
public class Region extends com.galtevex.weyiandroid.model.Region {

    String systemLanguageCode;

    public Region() {
    }

    public Region(int regionId, String regionCode, String regionName, String abbreviation, int systemLanguageId, boolean available, String sort) {
        this.id = regionId;
        this.code = regionCode;
        this.name = regionName;
        this.abbreviation = abbreviation;
    }

    public void setRegionCode(String regionCode) {
        this.code = regionCode;
    }

    public void setRegionName(String regionName) {
        this.name = regionName;
    }

    /**
     * The list's JSON gives the id as text; a non-number throws NumberFormatException.
     */
    public void setRegionId(String regionId) {
        this.id = Integer.parseInt(regionId);
    }

    public void setSystemLanguageCode(String systemLanguageCode) {
        this.systemLanguageCode = systemLanguageCode;
    }

    public String getRegionName() {
        return name;
    }

    /**
     * The abbreviation ("US"), or "" when the entry came without one.
     */
    public String getCountryCode() {
        return abbreviation != null ? abbreviation : "";
    }

    public String getCountryName() {
        return name;
    }
}
