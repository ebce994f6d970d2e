/* Stand-in for the host CMS API (not the real host): reads a field's value from an item and writes it back; no field uses one here. */
package info.magnolia.ui.form.field.transformer;

public interface Transformer<T> {
}
