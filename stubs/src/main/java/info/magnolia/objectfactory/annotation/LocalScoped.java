/* Stand-in for the host CMS API (not the real host): scope marker; a plain annotation here, it changes no behaviour. */
package info.magnolia.objectfactory.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LocalScoped {
}
