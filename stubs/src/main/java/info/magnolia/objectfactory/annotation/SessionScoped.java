/* Stand-in for the host CMS API (not the real host): scope marker; a plain annotation here, it changes no behaviour. */
package info.magnolia.objectfactory.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SessionScoped {
}
