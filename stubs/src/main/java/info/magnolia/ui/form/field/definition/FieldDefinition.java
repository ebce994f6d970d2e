/* Stand-in for the host CMS API (not the real host): configuration of a form field. */
package info.magnolia.ui.form.field.definition;

import info.magnolia.ui.form.field.transformer.Transformer;

public interface FieldDefinition {

    String getName();

    String getLabel();

    boolean isRequired();

    String getRequiredErrorMessage();

    Class<? extends Transformer<?>> getTransformerClass();
}
