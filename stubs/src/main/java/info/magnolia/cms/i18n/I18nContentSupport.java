/* Stand-in for the host CMS API (not the real host): content localization settings; content here is in one locale. */
package info.magnolia.cms.i18n;

import javax.inject.Singleton;

@Singleton
public class I18nContentSupport {
}
