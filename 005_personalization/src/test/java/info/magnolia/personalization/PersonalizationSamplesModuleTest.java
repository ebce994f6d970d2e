/*
 * Installs all modules and checks the bootstrapped sample page and persona content. After the
 * modules start, it reads the teaser's two variants from the variant registry and a segment label
 * from the segment registry. Country traits CH and then GB are added in turn, and each time only
 * the rule set or assigned segments of the matching variant is expected to vote above zero.
 */
package info.magnolia.personalization;

import static org.junit.Assert.*;

import info.magnolia.context.MgnlContext;
import info.magnolia.module.ModuleManager;
import info.magnolia.objectfactory.Components;
import info.magnolia.personalization.geoip.Country;
import info.magnolia.personalization.registry.segment.SegmentRegistry;
import info.magnolia.personalization.registry.variant.VariantRegistry;
import info.magnolia.personalization.trait.TraitCollector;
import info.magnolia.repository.RepositoryManager;

import javax.jcr.Node;

import org.junit.Test;

public class PersonalizationSamplesModuleTest {

    @Test
    public void installBootstrapsSampleContentThatTheStartedRegistriesHold() throws Exception {
        RepositoryManager.reset();
        Components.setComponentProvider(null);
        MgnlContext.setInstance(null);
        ModuleManager.installAll();

        // The teaser and the persona come from the sample bootstrap; the persona's cookies
        // property is multi-valued with two entries.
        Node teaser = MgnlContext.getJCRSession("website").getNode("/personalization-demo/main/teaser");
        assertEquals("Welcome", teaser.getProperty("text").getString());
        Node persona = MgnlContext.getJCRSession("personas").getNode("/swiss-cookie-fan");
        assertEquals("ch", persona.getProperty("country").getString());
        assertEquals(2, persona.getProperty("cookies").getValues().length);

        // Registries are read only after startAll, when the test expects them to hold the
        // bootstrapped variants and segments.
        ModuleManager.startAll();
        VariantRegistry variants = Components.getComponent(VariantRegistry.class);
        SegmentRegistry segments = Components.getComponent(SegmentRegistry.class);
        Variant swiss = variants.getVariant(teaser.getNode("variants/variant-0").getIdentifier());
        Variant british = variants.getVariant(teaser.getNode("variants/variant-1").getIdentifier());
        assertEquals("British visitors", segments.getSegment(british.getSegments()[0]).getLabel());

        TraitCollector traits = Components.getComponent(TraitCollector.class);
        // A vote above zero counts as a match. After GB is added the Swiss rule set no longer
        // matches, so the new country trait replaces CH.
        traits.addTraits(Country.class, new Country("CH"));
        assertTrue(swiss.getRuleSet().vote(traits) > 0);
        assertFalse(segments.getAssignedSegments(british).vote(traits) > 0);
        traits.addTraits(Country.class, new Country("GB"));
        assertFalse(swiss.getRuleSet().vote(traits) > 0);
        assertTrue(segments.getAssignedSegments(british).vote(traits) > 0);
    }
}
