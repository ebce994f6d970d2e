/*
 * Converts the Country trait to and from its preview parameter, the ISO country code. toString
 * also accepts a plain String, turning the "empty" option into null, and returns null for any
 * other type.
 */
package info.magnolia.personalization.geoip;

import info.magnolia.personalization.preview.parameter.PreviewParameterConverter;

/**
 * PreviewParameterConverter for {@link Country} trait.
 *
 */
public class CountryParameterConverter implements PreviewParameterConverter<Object> {
    @Override
    public Country fromString(String serializedValue) {
        // The serialized value is wrapped as it is; the code is not checked here.
        return new Country(serializedValue);
    }

    @Override
    public String toString(Object parameterValue) {
        if (parameterValue instanceof String) {
            if ("empty".equals(parameterValue)) {
                return null;
            }
            return (String) parameterValue;
        } else if (parameterValue instanceof Country) {
            return ((Country) parameterValue).getCountryIsoCode();
        }
        return null;
    }
}
