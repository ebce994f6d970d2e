package info.magnolia.personalization.cookie;

import info.magnolia.personalization.preview.parameter.PreviewParameterConverter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import javax.servlet.http.Cookie;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PreviewParameterConverter for {@link Cookies} trait.
 *
 */
public class CookieParameterConverter implements PreviewParameterConverter<Object> {
    private static final Logger log = LoggerFactory.getLogger(CookieParameterConverter.class);

    /**
     * Character used to join cookie name and value for the purpose of storing in URL. For example, if the cookie name is
     * "foo" and the cookie value is "bar", this would cause the cookie to be represented as "foo_bar".
     */
    protected static final String COOKIE_VALUE_SEPARATOR = "_";

    /**
     * Separator characters used to split cookie names and values in request URL.
     */
    private static final String COOKIE_NAME_AND_VALUE_SEPARATOR_CHARS = COOKIE_VALUE_SEPARATOR + "|=";

    /**
     * Parses the form written by toString. Pairs split on "-", then each pair on any of the
     * characters "_", "|" and "=", because StringUtils.split treats its second argument as a
     * character set, not a regex. Example: "foo_bar-baz" gives foo="bar" and baz="". An empty
     * string gives empty Cookies.
     */
    @Override
    public Cookies fromString(String serializedValue) {
        Cookies cookies = new Cookies();
        final String[] nameAndValues = StringUtils.split(serializedValue, "-");
        for (String nameAndValue : nameAndValues) {
            String[] nameAndValueArray = StringUtils.split(nameAndValue, COOKIE_NAME_AND_VALUE_SEPARATOR_CHARS);
            if (nameAndValueArray.length == 1) {
                // A cookie value cannot be null and defaults to an empty string.
                Cookie cookie = new Cookie(nameAndValueArray[0], "");
                cookies.put(cookie.getName(), cookie);
            } else if (nameAndValueArray.length == 2) {
                Cookie cookie = new Cookie(nameAndValueArray[0], nameAndValueArray[1]);
                cookies.put(cookie.getName(), cookie);
            } else {
                log.error("Invalid cookie_value pair '{}' for preview", nameAndValue);
            }
        }
        return cookies;
    }

    /**
     * A LinkedHashSet (the field's values) or the Cookies trait (as its name=value pairs) is
     * serialized; other types, or an empty set, give null. Elements go through String.valueOf, so
     * "foo=bar" becomes "foo_bar", and pairs join as "foo_bar-baz_qux".
     */
    @Override
    public String toString(Object parameterValue) {
        if (parameterValue instanceof Cookies) {
            LinkedHashSet<String> nameAndValues = new LinkedHashSet<String>();
            for (Cookie cookie : ((Cookies) parameterValue).values()) {
                nameAndValues.add(cookie.getName() + "=" + cookie.getValue());
            }
            parameterValue = nameAndValues;
        }
        if (parameterValue instanceof LinkedHashSet) {
            LinkedHashSet cookies = (LinkedHashSet) parameterValue;
            if (cookies == null || cookies.isEmpty()) {
                return null;
            }
            List<String> nameAndValues = new ArrayList<String>();
            for (Object cookie : cookies) {
                // please note the implementation currently does not take care of COOKIE_VALUE_SEPARATOR occurrences
                // in the cookie value
                String nameAndValue = StringUtils.replace(String.valueOf(cookie), "=", COOKIE_VALUE_SEPARATOR);
                nameAndValues.add(nameAndValue);
            }
            return StringUtils.join(nameAndValues, "-");
        }
        return null;
    }
}
