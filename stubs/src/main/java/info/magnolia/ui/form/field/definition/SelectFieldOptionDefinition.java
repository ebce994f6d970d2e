/* Stand-in for the host CMS API (not the real host): one option of a select field: value and label. */
package info.magnolia.ui.form.field.definition;

public class SelectFieldOptionDefinition {

    private String value;
    private String label;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
