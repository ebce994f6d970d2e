package info.magnolia.personalization.date.system;

import info.magnolia.ui.form.field.definition.CompositeFieldDefinition;

/**
 * Definition of the {@link DateTraitField}.
 */
public class DateTraitFieldDefinition extends CompositeFieldDefinition {
}
