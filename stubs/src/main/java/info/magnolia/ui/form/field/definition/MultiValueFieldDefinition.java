/* Stand-in for the host CMS API (not the real host): a field holding any number of values of one sub-field. */
package info.magnolia.ui.form.field.definition;

public class MultiValueFieldDefinition extends ConfiguredFieldDefinition {

    private FieldDefinition field;
    private String buttonSelectAddLabel = "Add";
    private String buttonSelectRemoveLabel = "Remove";

    public FieldDefinition getField() {
        return field;
    }

    public void setField(FieldDefinition field) {
        this.field = field;
    }

    public String getButtonSelectAddLabel() {
        return buttonSelectAddLabel;
    }

    public void setButtonSelectAddLabel(String buttonSelectAddLabel) {
        this.buttonSelectAddLabel = buttonSelectAddLabel;
    }

    public String getButtonSelectRemoveLabel() {
        return buttonSelectRemoveLabel;
    }

    public void setButtonSelectRemoveLabel(String buttonSelectRemoveLabel) {
        this.buttonSelectRemoveLabel = buttonSelectRemoveLabel;
    }
}
