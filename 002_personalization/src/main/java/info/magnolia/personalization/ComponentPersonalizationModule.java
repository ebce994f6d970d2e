/*
 * Configures the component personalization module: it passes its dependencies to
 * AbstractPersonalizationModule, states which license editions and checks it accepts, and holds a
 * flag for nested variants. checkLicense does not read the license it is given. It picks one of
 * two status codes from the inherited isLicensed() result and hands the same license object into
 * the returned status.
 */
package info.magnolia.personalization;

import info.magnolia.context.Context;
import info.magnolia.event.EventBus;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.license.EnterpriseLicensedModule;
import info.magnolia.license.License;
import info.magnolia.license.LicenseStatus;
import info.magnolia.ui.framework.message.MessagesManager;

import javax.inject.Inject;
import javax.inject.Named;

/**
* Component Personalization Module.
*/
public class ComponentPersonalizationModule extends AbstractPersonalizationModule implements EnterpriseLicensedModule {

    /**
     * Returned by getName and also used by the version handler to build the module's config path
     * and bootstrap resource name.
     */
    public static final String NAME = "personalization-components";

    /**
     * Stays false until setAllowNestedVariants is called; inside this class only the getter reads
     * it.
     */
    private boolean allowNestedVariants = false;

    @Inject
    public ComponentPersonalizationModule(Context context, @Named("system") EventBus systemEventBus, MessagesManager messagesManager, SimpleTranslator simpleTranslator) {
        // The superclass takes the same four dependencies in a different order from this
        // constructor's parameters.
        super(messagesManager, simpleTranslator, context, systemEventBus);
    }

    @Override
    public String[] getSupportedEditions() {
        return new String[] { "enterprise-professional" };
    }

    @Override
    public boolean isDemoAllowed() {
        return true;
    }

    @Override
    public boolean isForceCheck() {
        return false;
    }

    @Override
    public LicenseStatus checkLicense(License license) {
        // The result depends only on the inherited isLicensed(), so two different licenses get the
        // same code.
        if (isLicensed()) {
            return new LicenseStatus(0, "", license);
        } else {
            return new LicenseStatus(2, "", license);
        }
    }

    @Override
    String getName() {
        return NAME;
    }

    public boolean isAllowNestedVariants() {
        return allowNestedVariants;
    }

    public void setAllowNestedVariants(boolean allowNestedVariants) {
        this.allowNestedVariants = allowNestedVariants;
    }
}
