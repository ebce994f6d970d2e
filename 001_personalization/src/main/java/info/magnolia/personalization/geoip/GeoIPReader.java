/*
 * Loads the GeoLite2 country database from the classpath once, when the object is built, and
 * answers country lookups against it. The @Singleton scope makes one reader shared by its users.
 */
package info.magnolia.personalization.geoip;

import com.maxmind.geoip2.DatabaseReader;
import com.maxmind.geoip2.exception.GeoIp2Exception;
import com.maxmind.geoip2.model.CountryResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;

import javax.inject.Singleton;

/**
 * GeoLite2 database reader.
 *
 */
@Singleton
public class GeoIPReader {

    private DatabaseReader reader;

    public GeoIPReader() throws IOException {
        // try-with-resources closes the stream once the builder has read it, so later lookups
        // don't depend on it.
        try (InputStream databaseInputStream = this.getClass().getClassLoader().getResourceAsStream("info/magnolia/personalization/geoip/GeoLite2-Country.mmdb")) {
            this.reader = new DatabaseReader.Builder(databaseInputStream).build();
        }
    }

    /**
     * Both checked exceptions go to the caller; CountryDetectorFilter decides which of them mean
     * "no country".
     */
    public CountryResponse country(InetAddress inetAddress) throws IOException, GeoIp2Exception {
        return this.reader.country(inetAddress);
    }

}
