package com.dalteza.fusionapplication.data.model;

import java.io.Serializable;

/**
 * One entry of a building's country_prefix_list: a country's ISO code and its phone prefix.
 */
public class ModelCountryCode implements Serializable {
    private String countryISO;
    private String countryCode;

    public String getCountryISO() {
        return countryISO;
    }

    public void setCountryISO(String countryISO) {
        this.countryISO = countryISO;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
