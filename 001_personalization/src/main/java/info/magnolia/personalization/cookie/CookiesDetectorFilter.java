/*
 * Builds a Cookies trait for each request by copying every cookie the client sent into a map keyed
 * by cookie name. The superclass gets the TraitCollector provider, and getTraitClass tells it
 * which type the detected value is filed under.
 */
package info.magnolia.personalization.cookie;

import info.magnolia.personalization.trait.AbstractTraitDetectorFilter;
import info.magnolia.personalization.trait.TraitCollector;
import info.magnolia.personalization.trait.TraitDetectionException;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A DetectorFilter that detects and lists all cookies sent by the client.
 *
 */
public class CookiesDetectorFilter extends AbstractTraitDetectorFilter<Cookies> {

    @Inject
    public CookiesDetectorFilter(Provider<TraitCollector> traitCollectorProvider) {
        super(traitCollectorProvider);
    }

    @Override
    public Cookies detect(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws TraitDetectionException  {
        final Cookie[] cookies = httpServletRequest.getCookies();
        // getCookies returns null when the request carries no cookies, so the filter then returns
        // null instead of an empty trait.
        if (cookies != null) {
            Cookies cookiesTrait = new Cookies();
            for (Cookie cookie : cookies) {
                // Cookies sharing a name overwrite each other in the map, so only the last one in
                // the request's array is kept.
                cookiesTrait.put(cookie.getName(), cookie);
            }
            return cookiesTrait;
        }
        else {
            return null;
        }
    }

    @Override
    protected Class<Cookies> getTraitClass() {
        return Cookies.class;
    }

}
