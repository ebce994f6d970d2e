/*
 * Command action definition that fixes its implementation class to CreateVariantAction, so
 * configuration need not name it.
 */
package info.magnolia.personalization.action;

import info.magnolia.ui.api.action.CommandActionDefinition;

/**
 * Definition for {@link CreateVariantAction}.
 */
public class CreateVariantActionDefinition extends CommandActionDefinition {
    public CreateVariantActionDefinition() {
        setImplementationClass(CreateVariantAction.class);
    }
}
