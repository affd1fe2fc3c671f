/*
 * Wraps a country key that RJDMUtils translates into a display name, takes the code from the key's
 * text after its first eight characters, and sorts countries by translated name.
 */
package com.zalvivan.delcamlzandroid.modelobjects;

import com.zalvivan.delcamlzandroid.utils.RJDMUtils;

import java.io.Serializable;

public class RJDMCountry implements Comparable<RJDMCountry>, Serializable {
    public String countryKey;

    public RJDMCountry() {
        countryKey = null;
    }

    public String findCountryCode() {
        // Throws if the key has fewer than eight characters.
        return countryKey.substring(8);
    }

    public String returnCountryName() {
        String countryName = RJDMUtils.getTranslatedMessage(countryKey);
        return countryName;
    }


    public int compareTo(RJDMCountry otherObject) {

        String thisName = this.returnCountryName();
        String otherName  = otherObject.returnCountryName();

        return thisName.compareTo(otherName);
    }
}
