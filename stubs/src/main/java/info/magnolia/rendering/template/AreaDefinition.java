/* Stand-in for the host CMS API (not the real host): an area of a template and the components it allows, a plain bean. */
package info.magnolia.rendering.template;

import java.util.LinkedHashMap;
import java.util.Map;

public class AreaDefinition extends TemplateDefinition {

    private final Map<String, ComponentAvailability> availableComponents = new LinkedHashMap<>();

    public Map<String, ComponentAvailability> getAvailableComponents() {
        return availableComponents;
    }
}
