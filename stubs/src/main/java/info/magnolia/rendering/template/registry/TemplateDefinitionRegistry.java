/* Stand-in for the host CMS API (not the real host): the registered template definitions by id. */
package info.magnolia.rendering.template.registry;

import info.magnolia.config.registry.DefinitionProvider;
import info.magnolia.config.registry.Registry;
import info.magnolia.rendering.template.TemplateDefinition;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Singleton;

@Singleton
public class TemplateDefinitionRegistry implements Registry<TemplateDefinition> {

    private final Map<String, TemplateDefinition> definitions = new ConcurrentHashMap<>();

    public void register(TemplateDefinition definition) {
        definitions.put(definition.getId(), definition);
    }

    @Override
    public DefinitionProvider<TemplateDefinition> getProvider(String id) {
        TemplateDefinition definition = id == null ? null : definitions.get(id);
        if (definition == null) {
            throw new NoSuchDefinitionException(id);
        }
        return () -> definition;
    }
}
