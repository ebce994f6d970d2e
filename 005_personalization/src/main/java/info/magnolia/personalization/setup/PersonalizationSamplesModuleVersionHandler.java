/*
 * Supplies a module version handler that adds nothing, so all versioning behaviour comes from the
 * inherited DefaultModuleVersionHandler.
 */
package info.magnolia.personalization.setup;

import info.magnolia.module.DefaultModuleVersionHandler;

public class PersonalizationSamplesModuleVersionHandler extends DefaultModuleVersionHandler {

    public PersonalizationSamplesModuleVersionHandler() {

    }
}
