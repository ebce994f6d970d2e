/*
 * Tests how variants reach the reader. It checks the registry-based resolver choosing among a
 * component's variants by rule set and by assigned segments. It checks the content decorator
 * showing, in editor mode, the variant chosen for the editor. It also checks the node types used
 * for the variants nodes of components and pages.
 */
package info.magnolia.personalization.variant;

import static org.junit.Assert.*;

import info.magnolia.objectfactory.Components;
import info.magnolia.personalization.Fixture;
import info.magnolia.personalization.decoration.*;
import info.magnolia.personalization.registry.variant.ConfiguredVariantObservingManager;
import info.magnolia.personalization.trait.TraitCollector;

import javax.jcr.Node;
import javax.jcr.NodeIterator;

import org.junit.Test;

public class VariantDeliveryTest extends Fixture {

    private Node deliver(Node node) {
        // Builds a new decorator for each call, so it reads the web context and traits as they are
        // at that moment.
        return Components.newInstance(PersonalizationContentDecorator.class).wrapNode(node);
    }

    @Test
    public void visitorGetsFirstVariantWhoseRulesOrSegmentsAcceptHim() throws Exception {
        Node v0 = variants.createVariant(comp), v1 = variants.createVariant(comp);
        // The rule set holds one voter node; its class property names TraitIs and its value
        // property sets the value TraitIs compares against.
        Node voter = v0.addNode("mgnl:ruleSet", "mgnl:contentNode").addNode("voters", "mgnl:contentNode").addNode("gold", "mgnl:contentNode");
        voter.setProperty("class", TraitIs.class.getName());
        voter.setProperty("value", "gold");
        // Through the Segments registry, v1 accepts a visitor whose String trait is "silver" or
        // "gold".
        v1.setProperty("mgnl:assignedSegments", new String[] {"silver", "gold"});
        website.save();
        ConfiguredVariantObservingManager registry = get(ConfiguredVariantObservingManager.class);
        registry.start();
        registry.stop();
        RegistryVariantResolver resolver = get(RegistryVariantResolver.class);
        TraitCollector traits = get(TraitCollector.class);
        // With no trait, neither variant accepts, and the original node itself comes back.
        assertSame(comp, resolver.chooseVariant(comp, traits));
        traits.addTraits(String.class, "silver");
        // "silver" matches only v1's segments, since v0's rule needs "gold".
        assertEquals(v1.getPath(), resolver.chooseVariant(comp, traits).getPath());
        traits.addTraits(String.class, "gold");
        // Both variants now accept, and v0 wins as the first variant.
        assertEquals(v0.getPath(), resolver.chooseVariant(comp, traits).getPath());
        // the licence stand-in refuses: visitors get originals, of components and pages
        assertSame(comp, resolver.resolveVariant(comp, traits));
        variants.createVariant(page);
        assertSame(page, resolver.resolveVariant(page, traits));
        // Read through the decorator, the page's component still shows the original title "orig".
        assertEquals("orig", deliver(page).getNode("main/c").getProperty("title").getString());
    }

    @Test
    public void editorSeesChosenVariantInPlaceOfOriginal() throws Exception {
        Node v0 = variants.createVariant(comp);
        v0.setProperty("title", "v0");
        variants.createVariant(page);
        editor.setVariantForEditor(comp, "variant-0");
        // mgnlPreview set to "false" puts the wrapper in editor mode, which serves the editor's
        // chosen variant.
        web.params.put("mgnlPreview", "false");
        Node delivered = deliver(page);
        NodeIterator children = delivered.getNodes();
        assertEquals("main", children.nextNode().getName());
        // Only main is listed, because the page's variants node is left out of the children.
        assertFalse(children.hasNext());
        Node c = delivered.getNode("main").getNodes().nextNode();
        assertTrue(c instanceof ComponentPersonalizationNodeWrapper);
        assertEquals(v0.getPath(), ((PersonalizationNodeWrapper) c).getWrappedNode().getPath());
        assertEquals("v0", c.getProperty("title").getString());
        // The component wrapper serves v0's content under the original's path and name.
        assertEquals("/p/main/c", c.getPath());
        assertEquals("c", c.getName());
        // a page variant keeps its own path
        editor.setVariantForEditor(page, "variant-0");
        // A page variant, in contrast, reports its own path under variants.
        assertEquals("/p/variants/variant-0", deliver(page).getPath());
    }

    @Test
    public void componentVariantsLiveUnderComponentVariantsNode() throws Exception {
        variants.createVariant(comp);
        variants.createVariant(page);
        assertEquals("mgnl:componentVariants", type(comp.getNode("variants")));
        assertEquals("mgnl:variants", type(page.getNode("variants")));
    }
}
