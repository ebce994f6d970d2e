/*
 * Resolves the client's remote address to a country through the GeoIPReader and returns it as a
 * Country trait holding the ISO code. Addresses the lookup cannot place yield null, so the request
 * just has no country. I/O failures while reading the database are rethrown as
 * TraitDetectionException.
 */
package info.magnolia.personalization.geoip;

import com.maxmind.geoip2.exception.GeoIp2Exception;
import com.maxmind.geoip2.model.CountryResponse;

import info.magnolia.personalization.trait.AbstractTraitDetectorFilter;
import info.magnolia.personalization.trait.TraitCollector;
import info.magnolia.personalization.trait.TraitDetectionException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A DetectorFilter that detects the country of the client from its remote address.
 *
 */
public class CountryDetectorFilter extends AbstractTraitDetectorFilter<Country> {

    final private GeoIPReader geoIPReader;

    @Inject
    public CountryDetectorFilter(final Provider<TraitCollector> traitCollectorProvider, final GeoIPReader geoIPReader) {
        super(traitCollectorProvider);
        this.geoIPReader = geoIPReader;
    }

    @Override
    public Country detect(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws TraitDetectionException  {
        try {
            String remoteAddress = httpServletRequest.getRemoteAddr();
            // InetAddress.getByName turns the address string into the form the reader needs; a
            // string it cannot resolve raises UnknownHostException, which is handled below.
            CountryResponse response = this.geoIPReader.country(InetAddress.getByName(remoteAddress));
            String countryIsoCode = response.getCountry().getIsoCode();
            return new Country(countryIsoCode);
        } catch (GeoIp2Exception | UnknownHostException e) {
            return null;
        } catch (IOException e) {
            throw new TraitDetectionException(e);
        }
    }

    @Override
    protected Class<Country> getTraitClass() {
        return Country.class;
    }

}
