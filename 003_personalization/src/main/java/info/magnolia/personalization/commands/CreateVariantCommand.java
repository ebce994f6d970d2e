/*
 * Looks up the node with the given identifier in the named workspace through the command's context
 * and hands it to VariantManager.createVariant, returning true. Both repository and uuid have to
 * be set before execute runs.
 */
package info.magnolia.personalization.commands;

import info.magnolia.commands.MgnlCommand;
import info.magnolia.context.Context;
import info.magnolia.personalization.variant.VariantManager;

import javax.inject.Inject;

/**
 * Creates a variant of the node given by {@code repository} and {@code uuid}.
 */
public class CreateVariantCommand extends MgnlCommand {

    private final VariantManager variantManager;
    private String repository;
    private String uuid;

    @Inject
    public CreateVariantCommand(VariantManager variantManager) {
        this.variantManager = variantManager;
    }

    @Override
    public boolean execute(Context context) throws Exception {
        variantManager.createVariant(context.getJCRSession(repository).getNodeByIdentifier(uuid));
        return true;
    }

    public void setRepository(String repository) {
        this.repository = repository;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
