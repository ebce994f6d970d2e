/*
 * Checks, on a freshly installed repository, that starting all modules fills the trait definition
 * registry and the variant registry from content saved beforehand. It also checks that both
 * registries then pick up nodes added after the start, and that exactly one warning message is
 * posted once a license key node exists. Each test clears the repository, the component provider
 * and the context before installing, so every test starts from a new install with new components.
 */
package info.magnolia.personalization;

import static org.junit.Assert.*;

import info.magnolia.context.MgnlContext;
import info.magnolia.module.ModuleManager;
import info.magnolia.objectfactory.Components;
import info.magnolia.personalization.registry.TraitDefinitionRegistry;
import info.magnolia.personalization.registry.variant.VariantRegistry;
import info.magnolia.personalization.variant.VariantManager;
import info.magnolia.repository.RepositoryManager;
import info.magnolia.ui.api.message.MessageType;
import info.magnolia.ui.framework.message.MessagesManager;
import info.magnolia.voting.Voting;

import java.util.Date;

import javax.jcr.Node;
import javax.jcr.Session;

import org.junit.Before;
import org.junit.Test;

public class PersonalizationIntegrationModuleTest {

    /**
     * Two sessions are used: config holds module configuration such as the traits and the license
     * node, and website holds the pages and their variants.
     */
    private Session config;
    private Session website;

    @Before
    public void setUp() throws Exception {
        // The repository, the component provider and the context are all cleared before
        // installAll, so the sessions and components fetched afterwards belong to the new install.
        RepositoryManager.reset();
        Components.setComponentProvider(null);
        MgnlContext.setInstance(null);
        ModuleManager.installAll();
        config = MgnlContext.getJCRSession("config");
        website = MgnlContext.getJCRSession("website");
    }

    @Test
    public void startRegistersTraitsAndVariantsAndFollowsLaterChanges() throws Exception {
        Node date = config.getNode("/modules/personalization-integration").addNode("traits", "mgnl:content").addNode("date", "mgnl:contentNode");
        date.setProperty("traitClass", Date.class.getName());
        date.setProperty("defaultPreviewTrait", true);
        Node page = website.getRootNode().addNode("home", "mgnl:page");
        // Both sessions are saved before the variant is made and before startAll, so the start
        // reads persisted content.
        config.save();
        website.save();
        VariantManager variantManager = Components.getComponent(VariantManager.class);
        Node variant = variantManager.createVariant(page);
        variant.addNode("mgnl:ruleSet", "mgnl:contentNode").setProperty("op", "or");
        variant.setProperty("mgnl:assignedSegments", new String[]{"segments:1", "segments:2"});
        website.save();

        // The start comes after the trait and the first variant exist, so the assertions below
        // test registration at start, not later observation.
        ModuleManager.startAll();

        assertEquals(Date.class, Components.getComponent(TraitDefinitionRegistry.class).getTraitDefinition("date").getTraitClass());
        VariantRegistry registry = Components.getComponent(VariantRegistry.class);
        Variant registered = registry.getVariant(variant.getIdentifier());
        assertEquals(Voting.OR, registered.getRuleSet().getVoting());
        assertArrayEquals(new String[]{"segments:1", "segments:2"}, registered.getSegments());
        assertEquals("website", registered.getItemId().getWorkspace());

        // This variant is made after the start, so the registry can only learn of it later; the
        // loop polls at most 100 times, 50 ms apart (about 5 seconds), and stops as soon as the
        // variant is found.
        Node second = variantManager.createVariant(page);
        for (int i = 0; i < 100 && registry.getVariant(second.getIdentifier()) == null; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, registry.getVariants().size());

        TraitDefinitionRegistry traits = Components.getComponent(TraitDefinitionRegistry.class);
        config.getNode("/modules/personalization-integration/traits").addNode("other", "mgnl:contentNode").setProperty("traitClass", String.class.getName());
        config.save();
        // Same bounded polling, here until a second trait definition ("date" plus "other") is
        // registered.
        for (int i = 0; i < 100 && traits.getTraitDefinitions().size() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(String.class, traits.getTraitDefinition("other").getTraitClass());
    }

    @Test
    public void warnsOnceWhenALicenseKeyIsPresentButTheModuleIsNotLicensed() throws Exception {
        // The first start has no license node under /modules, so no message is expected.
        MessagesManager messages = Components.getComponent(MessagesManager.class);
        ModuleManager.startAll();
        assertTrue(messages.getMessages().isEmpty());

        // The provider is cleared and the MessagesManager fetched again, so the manager checked
        // below is the one obtained after the license node is added.
        Components.setComponentProvider(null);
        Node license = config.getRootNode().getNode("modules").addNode("enterprise", "mgnl:content").addNode("license", "mgnl:contentNode");
        license.setProperty("key", "some-key");
        config.save();
        messages = Components.getComponent(MessagesManager.class);
        ModuleManager.startAll();

        // Exactly one message is expected, which is the "once" of the test name; type, subject and
        // the start of the text are checked too.
        assertEquals(1, messages.getMessages().size());
        assertEquals(MessageType.WARNING, messages.getMessages().get(0).getType());
        assertEquals("Personalization is not licensed", messages.getMessages().get(0).getSubject());
        assertTrue(messages.getMessages().get(0).getMessage().startsWith("An enterprise license is installed"));
    }
}
