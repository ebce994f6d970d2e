/* Stand-in for the host CMS API (not the real host): changes a (wrapped) field definition. */
package info.magnolia.ui.form.field.definition;

public final class FieldDefinitionMutator {

    private final ConfiguredFieldDefinition definition;

    private FieldDefinitionMutator(ConfiguredFieldDefinition definition) {
        this.definition = definition;
    }

    /**
     * The definition must be a ConfiguredFieldDefinition (as the copies made by MutableWrapper of one are).
     */
    public static FieldDefinitionMutator accessMutable(FieldDefinition definition) {
        return new FieldDefinitionMutator((ConfiguredFieldDefinition) definition);
    }

    public FieldDefinitionMutator setName(String name) {
        definition.setName(name);
        return this;
    }
}
