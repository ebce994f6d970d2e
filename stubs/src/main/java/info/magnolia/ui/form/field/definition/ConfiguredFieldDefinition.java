/* Stand-in for the host CMS API (not the real host): a field definition as a plain bean. */
package info.magnolia.ui.form.field.definition;

import info.magnolia.ui.form.field.transformer.Transformer;

public class ConfiguredFieldDefinition implements FieldDefinition {

    private String name;
    private String label;
    private boolean required;
    private String requiredErrorMessage;
    private Class<? extends Transformer<?>> transformerClass;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    @Override
    public String getRequiredErrorMessage() {
        return requiredErrorMessage;
    }

    public void setRequiredErrorMessage(String requiredErrorMessage) {
        this.requiredErrorMessage = requiredErrorMessage;
    }

    @Override
    public Class<? extends Transformer<?>> getTransformerClass() {
        return transformerClass;
    }

    public void setTransformerClass(Class<? extends Transformer<?>> transformerClass) {
        this.transformerClass = transformerClass;
    }
}
