/* Stand-in for the host CMS API (not the real host): a page or component template: its dialog and areas, a plain bean. */
package info.magnolia.rendering.template;

import java.util.LinkedHashMap;
import java.util.Map;

public class TemplateDefinition extends RenderableDefinition {

    private String dialog;
    private final Map<String, AreaDefinition> areas = new LinkedHashMap<>();

    public String getDialog() {
        return dialog;
    }

    public void setDialog(String dialog) {
        this.dialog = dialog;
    }

    public Map<String, AreaDefinition> getAreas() {
        return areas;
    }
}
