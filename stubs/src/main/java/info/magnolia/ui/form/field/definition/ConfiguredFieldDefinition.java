/* Stand-in for the host CMS API (not the real host): a field definition as a plain bean. */
package info.magnolia.ui.form.field.definition;

public class ConfiguredFieldDefinition implements FieldDefinition {

    private String name;
    private String label;
    private Class<?> converterClass;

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

    /**
     * Converts between the field's value and what it shows.
     */
    public Class<?> getConverterClass() {
        return converterClass;
    }

    public void setConverterClass(Class<?> converterClass) {
        this.converterClass = converterClass;
    }

    /**
     * None is configured here.
     */
    @Override
    public String getRequiredErrorMessage() {
        return null;
    }
}
