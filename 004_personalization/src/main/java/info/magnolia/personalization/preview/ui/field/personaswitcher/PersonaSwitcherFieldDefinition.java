package info.magnolia.personalization.preview.ui.field.personaswitcher;

import info.magnolia.ui.form.field.definition.ConfiguredFieldDefinition;

/**
 * Definition of the {@link PersonaSwitcher} field.
 */
public class PersonaSwitcherFieldDefinition extends ConfiguredFieldDefinition {
}
