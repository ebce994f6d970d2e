/* Stand-in for the host CMS API (not the real host): configuration of a form field. */
package info.magnolia.ui.form.field.definition;

public interface FieldDefinition {

    String getName();

    String getLabel();

    String getRequiredErrorMessage();
}
