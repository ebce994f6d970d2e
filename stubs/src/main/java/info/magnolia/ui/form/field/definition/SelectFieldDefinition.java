/* Stand-in for the host CMS API (not the real host): a field choosing one of configured options. */
package info.magnolia.ui.form.field.definition;

import java.util.ArrayList;
import java.util.List;

public class SelectFieldDefinition extends ConfiguredFieldDefinition {

    private List<SelectFieldOptionDefinition> options = new ArrayList<>();

    public List<SelectFieldOptionDefinition> getOptions() {
        return options;
    }

    public void setOptions(List<SelectFieldOptionDefinition> options) {
        this.options = options;
    }
}
