/* Stand-in for the host CMS API (not the real host): scope marker; a plain annotation here, it changes no behaviour. */
package info.magnolia.objectfactory.annotation;

public @interface LocalScoped {
}
