/* Stand-in for the host CMS API (not the real host): translates message keys from the classpath's English bundles. */
package info.magnolia.i18nsystem;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Properties;

import javax.inject.Singleton;

/** Messages come from every mgnl-i18n/messages_en.properties (UTF-8; the first on the classpath wins); a key without one stays. */
@Singleton
public class SimpleTranslator {

    private final Properties messages = new Properties();

    public SimpleTranslator() {
        try {
            Enumeration<URL> bundles = getClass().getClassLoader().getResources("mgnl-i18n/messages_en.properties");
            while (bundles.hasMoreElements()) {
                Properties bundle = new Properties();
                try (Reader in = new InputStreamReader(bundles.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    bundle.load(in);
                }
                bundle.forEach(messages::putIfAbsent);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String translate(String key) {
        return messages.getProperty(key, key);
    }

    boolean hasMessage(String key) {
        return messages.containsKey(key);
    }
}
