/* Stand-in for the host CMS API (not the real host): a field made of several sub-fields. */
package info.magnolia.ui.form.field.definition;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class CompositeFieldDefinition extends ConfiguredFieldDefinition {

    private List<FieldDefinition> fields = new ArrayList<>();

    public List<FieldDefinition> getFields() {
        return fields;
    }

    public void setFields(List<FieldDefinition> fields) {
        this.fields = fields;
    }

    public List<String> getFieldsName() {
        return fields.stream().map(FieldDefinition::getName).collect(Collectors.toList());
    }
}
