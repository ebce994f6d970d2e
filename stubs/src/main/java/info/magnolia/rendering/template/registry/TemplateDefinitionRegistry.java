/* Stand-in for the host CMS API (not the real host): the registered template definitions by id. */
package info.magnolia.rendering.template.registry;

import info.magnolia.config.registry.DefinitionProvider;
import info.magnolia.config.registry.Registry;
import info.magnolia.rendering.template.TemplateDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Singleton;

@Singleton
public class TemplateDefinitionRegistry implements Registry<TemplateDefinition> {

    private final Map<String, TemplateDefinition> definitions = new ConcurrentHashMap<>();

    /**
     * Registers the definition under its id, replacing any earlier one.
     */
    public void register(TemplateDefinition definition) {
        definitions.put(definition.getId(), definition);
    }

    public void unregister(String id) {
        definitions.remove(id);
    }

    public Collection<TemplateDefinition> getAllDefinitions() {
        return new ArrayList<>(definitions.values());
    }

    @Override
    public DefinitionProvider<TemplateDefinition> getProvider(final String id) throws NoSuchDefinitionException {
        final TemplateDefinition definition = id == null ? null : definitions.get(id);
        if (definition == null) {
            throw new NoSuchDefinitionException(id);
        }
        return new DefinitionProvider<TemplateDefinition>() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public TemplateDefinition get() {
                return definition;
            }
        };
    }
}
