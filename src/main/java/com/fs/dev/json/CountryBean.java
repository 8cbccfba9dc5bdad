/*
 * Plain serializable bean of three string properties, each read and written through its own getter
 * and setter without checks or conversion.
 */
package com.fs.dev.json;

import java.io.Serializable;

/**
 * CountryBean
 * <p>Demo bean of a country (code, English and Thai names), used by XMLMaker.</p>
 */
public class CountryBean implements Serializable {

    private String countrycode;
    private String countryename;
    private String countrytname;

    /**
     * The no-argument constructor leaves all three fields null until their setters run.
     */
    public CountryBean() {
    }

    public String getCountrycode() {
        return countrycode;
    }

    /**
     * Any value, including null, is stored as given.
     */
    public void setCountrycode(String countrycode) {
        this.countrycode = countrycode;
    }

    public String getCountryename() {
        return countryename;
    }

    public void setCountryename(String countryename) {
        this.countryename = countryename;
    }

    public String getCountrytname() {
        return countrytname;
    }

    public void setCountrytname(String countrytname) {
        this.countrytname = countrytname;
    }
}
