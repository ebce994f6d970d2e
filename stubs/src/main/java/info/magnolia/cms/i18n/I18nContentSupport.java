/* Stand-in for the host CMS API (not the real host): content localization settings; content here is in one locale. */
package info.magnolia.cms.i18n;

import java.util.Locale;

import javax.inject.Singleton;

@Singleton
public class I18nContentSupport {

    public Locale getLocale() {
        return Locale.ENGLISH;
    }
}
