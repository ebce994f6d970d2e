/*
 * Runs a proxied request through the configured filter chain and checks that the TraitCollector,
 * read from the component provider, then holds the Cookies, Country and Date traits from the
 * detector filters. It then votes the country and visitor voters against that collector. Other
 * tests call CountryDetectorFilter directly with a failing reader and round-trip the cookie,
 * visitor and country preview parameter converters.
 */
package info.magnolia.personalization;

import static org.junit.Assert.*;

import info.magnolia.cms.filters.FilterChainRunner;
import info.magnolia.context.MgnlContext;
import info.magnolia.context.WebContextImpl;
import info.magnolia.module.ModuleManager;
import info.magnolia.objectfactory.Components;
import info.magnolia.personalization.cookie.CookieParameterConverter;
import info.magnolia.personalization.cookie.Cookies;
import info.magnolia.personalization.geoip.Country;
import info.magnolia.personalization.geoip.CountryDetectorFilter;
import info.magnolia.personalization.geoip.CountryParameterConverter;
import info.magnolia.personalization.geoip.CountryVoter;
import info.magnolia.personalization.geoip.GeoIPReader;
import info.magnolia.personalization.trait.TraitCollector;
import info.magnolia.personalization.trait.TraitDetectionException;
import info.magnolia.personalization.visitor.Visitor;
import info.magnolia.personalization.visitor.VisitorParameterConverter;
import info.magnolia.personalization.visitor.VisitorVoter;
import info.magnolia.repository.RepositoryManager;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.junit.Before;
import org.junit.Test;

import com.maxmind.geoip2.model.CountryResponse;

public class TraitDetectionTest {

    @Before
    public void setUp() {
        // Resetting the repository, component provider and context before both installs means each
        // test sees only what those installs bootstrap, and nothing left from an earlier test.
        RepositoryManager.reset();
        Components.setComponentProvider(null);
        MgnlContext.setInstance(null);
        ModuleManager.install("personalization-integration");
        ModuleManager.install("personalization-traits");
    }

    /**
     * The proxy answers four request methods and returns null for every other one; for a method
     * with a primitive return type, Java's proxy mechanism turns that null into a
     * NullPointerException. getCookies gives null rather than an empty array when no cookie is
     * passed, as the Servlet API does for a request without cookies.
     */
    static HttpServletRequest request(String address, Cookie... cookies) {
        Map<Object, Object> attributes = new HashMap<>();
        return (HttpServletRequest) Proxy.newProxyInstance(Cookie.class.getClassLoader(), new Class[]{HttpServletRequest.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getCookies": return cookies.length == 0 ? null : cookies;
                case "getRemoteAddr": return address;
                case "getAttribute": return attributes.get(a[0]);
                case "setAttribute": return attributes.put(a[0], a[1]);
                default: return null;
            }
        });
    }

    private TraitCollector run(HttpServletRequest request) throws Exception {
        MgnlContext.setInstance(new WebContextImpl(request, null));
        // This is a one-element array because the lambda may only capture effectively final
        // locals; the assert below proves that each filter passed the request on to the chain's
        // end.
        boolean[] ended = {false};
        FilterChainRunner.run(request, null, (q, r) -> ended[0] = true);
        assertTrue(ended[0]);
        return Components.getComponent(TraitCollector.class);
    }

    @Test
    public void detectorFiltersAddCookiesCountryAndDate() throws Exception {
        Date before = new Date();
        // Cookie "a" arrives twice; the asserts show that the later value "3" wins and the name
        // counts once, giving two cookies.
        TraitCollector traits = run(request("81.2.69.142", new Cookie("a", "1"), new Cookie("b", "2"), new Cookie("a", "3")));
        Cookies cookies = traits.getTrait(Cookies.class);
        assertEquals(2, cookies.size());
        assertEquals("3", cookies.get("a").getValue());
        assertEquals("GB", traits.getTrait(Country.class).getCountryIsoCode());
        Date date = traits.getTrait(Date.class);
        // The Date trait must lie between the instant taken before the run and now, inclusive at
        // both ends.
        assertFalse(date.before(before) || date.after(new Date()));

        CountryVoter voter = new CountryVoter();
        // Lower-case "gb" still matches the detected "GB" because CountryVoter compares ignoring
        // case; vote gives 1 for yes and 0 for no.
        voter.setValue("gb");
        assertEquals(1, voter.vote(traits));
        voter.setValue("de");
        assertEquals(0, voter.vote(traits));

        VisitorVoter visitorVoter = new VisitorVoter();
        visitorVoter.setRuleField(Visitor.Status.RETURNING);
        // No Visitor trait was detected, so the voter sees null and votes no until one is added by
        // hand.
        assertEquals(0, visitorVoter.vote(traits));
        traits.addTraits(Visitor.class, new Visitor(Visitor.Status.RETURNING));
        assertEquals(1, visitorVoter.vote(traits));
        visitorVoter.setRuleField(Visitor.Status.NEW);
        assertEquals(0, visitorVoter.vote(traits));
    }

    @Test
    public void noCookiesAndUnknownAddressesAddNoTrait() throws Exception {
        // A loopback and a private address give no Country trait. With no cookies, getCookies is
        // null, so no Cookies trait is added either, while the Date trait is added regardless.
        for (String address : Arrays.asList("127.0.0.1", "192.168.1.1")) {
            TraitCollector traits = run(request(address));
            assertNull(traits.getTrait(Cookies.class));
            assertNull(traits.getTrait(Country.class));
            assertNotNull(traits.getTrait(Date.class));
        }
    }

    @Test
    public void ioFailureIsTraitDetectionException() throws Exception {
        GeoIPReader failing = new GeoIPReader() {
            @Override
            public CountryResponse country(InetAddress address) throws IOException {
                throw new IOException();
            }
        };
        // The reader's IOException must come out as the cause of a TraitDetectionException rather
        // than escape as it is.
        TraitDetectionException e = assertThrows(TraitDetectionException.class,
                () -> new CountryDetectorFilter(() -> null, failing).detect(request("81.2.69.142"), null));
        assertTrue(e.getCause() instanceof IOException);
    }

    @Test
    public void parameterConvertersBothWays() {
        CookieParameterConverter converter = new CookieParameterConverter();
        // As the asserts show, entries split on "-", and name and value split on "_" or "="; a
        // bare name gets an empty value, and "a_b_c" adds no cookie, which leaves three.
        Cookies cookies = converter.fromString("foo_bar-baz-qu=x-a_b_c");
        assertEquals("bar", cookies.get("foo").getValue());
        assertEquals("", cookies.get("baz").getValue());
        assertEquals("x", cookies.get("qu").getValue());
        assertEquals(3, cookies.size());
        // Going the other way, a set of "name=value" strings is joined into name_value pairs
        // separated by "-"; an empty set or a plain string gives null.
        assertEquals("foo_bar-baz_qux", converter.toString(new LinkedHashSet<>(Arrays.asList("foo=bar", "baz=qux"))));
        assertNull(converter.toString(new LinkedHashSet<>()));
        assertNull(converter.toString("foo=bar"));
        assertEquals("foo_bar", converter.toString(converter.fromString("foo_bar")));

        VisitorParameterConverter visitor = new VisitorParameterConverter();
        assertEquals(Visitor.Status.RETURNING, visitor.fromString("RETURNING").getStatus());
        // EnumUtils.getEnum gives null for an unknown name, so this visitor has no status.
        assertNull(visitor.fromString("nobody").getStatus());
        assertEquals("NEW", visitor.toString(visitor.fromString("NEW")));

        CountryParameterConverter country = new CountryParameterConverter();
        // fromString keeps the case it is given; toString takes a Country or a String code and
        // gives null for the word "empty" or for a non-string value.
        assertEquals("gb", country.fromString("gb").getCountryIsoCode());
        assertEquals("GB", country.toString(new Country("GB")));
        assertEquals("de", country.toString("de"));
        assertNull(country.toString("empty"));
        assertNull(country.toString(42));
    }
}
