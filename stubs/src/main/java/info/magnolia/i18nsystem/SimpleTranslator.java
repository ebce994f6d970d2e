/* Stand-in for the host CMS API (not the real host): translates message keys from the classpath's English bundles. */
package info.magnolia.i18nsystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Properties;

import javax.inject.Singleton;

/**
 * Messages come from every classpath resource named {@value #BUNDLE} (UTF-8 properties; one per
 * module, read once; the first on the classpath wins for a key). With arguments, the message is a
 * {@link MessageFormat} pattern. A key without a message translates to itself.
 */
@Singleton
public class SimpleTranslator {

    public static final String BUNDLE = "mgnl-i18n/messages_en.properties";

    private Properties messages;

    public String translate(String key, Object... args) {
        String message = getMessages().getProperty(key);
        if (message == null) {
            return key;
        }
        return args.length == 0 ? message : MessageFormat.format(message, args);
    }

    boolean hasMessage(String key) {
        return key != null && getMessages().containsKey(key);
    }

    private synchronized Properties getMessages() {
        if (messages == null) {
            Properties all = new Properties();
            try {
                ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
                Enumeration<URL> bundles = (classLoader != null ? classLoader : getClass().getClassLoader()).getResources(BUNDLE);
                while (bundles.hasMoreElements()) {
                    Properties bundle = new Properties();
                    try (InputStream in = bundles.nextElement().openStream()) {
                        bundle.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                    }
                    bundle.forEach(all::putIfAbsent);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            messages = all;
        }
        return messages;
    }
}
