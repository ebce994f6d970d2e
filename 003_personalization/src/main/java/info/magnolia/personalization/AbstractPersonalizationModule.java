/*
 * Warns administrators when an enterprise license key is installed but the license check for this
 * module's own name fails. The constructor registers a listener on the system event bus. Once the
 * ModulesStartedEvent arrives, the listener reads the key from the config workspace. If a
 * non-empty key exists and LicenseUtil rejects the subclass's name, it broadcasts a translated
 * warning through the MessagesManager and logs it. Subclasses only supply getName, which drives
 * both the license lookup and the translation keys.
 */
package info.magnolia.personalization;

import info.magnolia.context.Context;
import info.magnolia.event.EventBus;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.jcr.util.PropertyUtil;
import info.magnolia.license.LicenseUtil;
import info.magnolia.module.ModulesStartedEvent;
import info.magnolia.ui.api.message.Message;
import info.magnolia.ui.api.message.MessageType;
import info.magnolia.ui.framework.message.MessagesManager;

import javax.inject.Inject;
import javax.inject.Named;
import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractPersonalizationModule {
    private static Logger log = LoggerFactory.getLogger(AbstractPersonalizationModule.class);
    /**
     * Config-workspace path whose "key" property signals that an enterprise license is installed.
     */
    static final String LICENSE_PATH = "/modules/enterprise/license";

    private final Context context;
    private final MessagesManager messagesManager;
    private final SimpleTranslator simpleTranslator;

    /**
     * Registers a handler on the system event bus so that the license is checked once all modules have started.
     */
    @Inject
    public AbstractPersonalizationModule(final MessagesManager messagesManager, final SimpleTranslator simpleTranslator, final Context context, @Named("system") EventBus systemEventBus) {
        this.context = context;
        this.messagesManager = messagesManager;
        this.simpleTranslator = simpleTranslator;
        systemEventBus.addHandler(ModulesStartedEvent.class, new ModulesStartedEvent.Handler() {
            @Override
            public void onModuleStartupCompleted(ModulesStartedEvent event) {
                checkLicense();
            }
        });
    }

    /**
     * Indicates whether the current instance is licensed for this module.
     */
    public final boolean isLicensed() {
        return LicenseUtil.isLicensed(getName());
    }

    /**
     * Module name used for the LicenseUtil lookup and as the translation-key prefix, e.g.
     * "personalization-integration" gives "personalization-integration.license.unlicensed.text".
     */
    abstract String getName();

    private void checkLicense() {
        // A warning is only raised when an enterprise key exists; with no key at all, nothing is
        // reported.
        if (isEnterpriseLicensePresent() && !isLicensed()) {
            String messageText = simpleTranslator.translate(getName() + ".license.unlicensed.text");
            Message message = new Message();
            message.setType(MessageType.WARNING);
            message.setSubject(simpleTranslator.translate(getName() + ".license.unlicensed.subject"));
            message.setMessage(messageText);
            messagesManager.broadcastMessage(message);

            log.warn(messageText);
        }
    }

    boolean isEnterpriseLicensePresent() {
        try {
            Session session = context.getJCRSession("config");
            if(!session.nodeExists(LICENSE_PATH)) {
                return false;
            }
            Node node = session.getNode(LICENSE_PATH);
            return StringUtils.isNotEmpty(PropertyUtil.getString(node, "key", ""));
        } catch (RepositoryException e) {
            log.error("Cannot check if enterprise license is present: ", e);
        }
        // Repository failures count as no license present, so checkLicense stays silent.
        return false;
    }
}
