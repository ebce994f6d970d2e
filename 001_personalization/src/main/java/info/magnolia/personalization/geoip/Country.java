package info.magnolia.personalization.geoip;

/**
 * Country trait: the ISO code of the visitor's country, as the GeoLite2 database gives it (e.g. "GB").
 */
public class Country {

    private final String countryIsoCode;

    public Country(String countryIsoCode) {
        this.countryIsoCode = countryIsoCode;
    }

    public String getCountryIsoCode() {
        return countryIsoCode;
    }

    @Override
    public String toString() {
        return countryIsoCode;
    }
}
