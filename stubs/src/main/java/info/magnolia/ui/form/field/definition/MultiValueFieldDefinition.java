/* Stand-in for the host CMS API (not the real host): a field holding any number of values of one sub-field. */
package info.magnolia.ui.form.field.definition;

public class MultiValueFieldDefinition extends ConfiguredFieldDefinition {

    private FieldDefinition field;

    public FieldDefinition getField() {
        return field;
    }

    public void setField(FieldDefinition field) {
        this.field = field;
    }

    public String getButtonSelectAddLabel() {
        return "Add";
    }

    public String getButtonSelectRemoveLabel() {
        return "Remove";
    }
}
