/*
 * Checks that the variant-aware CSS provider adds exactly one link in front of the host's page
 * editor links, and that the stylesheet this link names is on the classpath under public/ next to
 * this package and holds both personalization selectors.
 */
package info.magnolia.personalization.widgetset;

import static org.junit.Assert.*;

import info.magnolia.personalization.widgetset.client.css.VariantAwarePageEditorCssProvider;
import info.magnolia.ui.vaadin.gwt.client.css.PageEditorCssProvider;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

public class ComponentPersonalizationCssTest {

    @Test
    public void firstLinkNamesTheStylesheetShippedInTheModulesPublicFolder() throws Exception {
        List<String> links = new VariantAwarePageEditorCssProvider().getCssLinks();
        // Dropping only the first link must leave the host's links unchanged and in the same
        // order, so the provider may add one link in front and nothing else.
        assertEquals(new PageEditorCssProvider().getCssLinks(), links.subList(1, links.size()));

        // The widget set is compiled into /VAADIN/widgetsets/<widget set>/ together with its public files.
        String file = links.get(0).substring(links.get(0).lastIndexOf('/') + 1);
        // The resource path is relative to this class's package, so a missing file gives a null
        // stream and the test fails on the read below.
        try (InputStream in = getClass().getResourceAsStream("public/" + file)) {
            String css = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(css.contains(".variantSelector") && css.contains(".icon-has-variants"));
        }
    }
}
