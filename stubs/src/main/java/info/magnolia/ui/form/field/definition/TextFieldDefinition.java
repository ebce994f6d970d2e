/* Stand-in for the host CMS API (not the real host): a one-line text field. */
package info.magnolia.ui.form.field.definition;

public class TextFieldDefinition extends ConfiguredFieldDefinition {
}
