/*
 * Exercises, in a GWT browser test, the component bar that GWT.create returns under the
 * personalization module. The bar gets its variant data through the listener's getAttribute, which
 * reads the attributes map, and it reports actions through onAction into the actions list. Each
 * test builds its bars through bar(), which fills the map before it creates the widget and sets
 * the listener. The bar's children are then inspected by position: the variants icon first, the
 * selector panel second and the edit control last.
 */
package info.magnolia.personalization.widgetset.client.controlbar;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Document;
import com.google.gwt.event.dom.client.DomEvent;
import com.google.gwt.junit.client.GWTTestCase;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.ListBox;

import info.magnolia.ui.vaadin.gwt.client.css.PageEditorCssProvider;
import info.magnolia.ui.vaadin.gwt.client.widget.controlbar.ComponentBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs in a browser (HtmlUnit) on the module that puts the variant-aware classes in place of the host's.
 */
public class VariantAwareComponentBarTest extends GWTTestCase {

    /**
     * Keys are variants, variantTitles and selectedVariant. One map serves every bar in a test,
     * and each bar() call overwrites all three.
     */
    private final Map<String, String> attributes = new HashMap<String, String>();
    /**
     * Each entry is the action name followed by the parameter map's toString, for example
     * selectComponentVariant{variantName=v0}.
     */
    private final List<String> actions = new ArrayList<String>();

    @Override
    public String getModuleName() {
        // The replacement rules come from this module, so bars and CSS providers made with
        // GWT.create are the variant-aware ones checked below.
        return "info.magnolia.personalization.widgetset.PersonalizationWidgetSet";
    }

    private ComponentBar bar(String variants, String titles, String selected) {
        attributes.put("variants", variants);
        attributes.put("variantTitles", titles);
        attributes.put("selectedVariant", selected);
        ComponentBar bar = GWT.create(ComponentBar.class);
        bar.setListener(new ComponentBar.Listener() {
            public String getAttribute(String name) {
                return attributes.get(name);
            }

            public void onAction(String action, Map<String, String> parameters) {
                actions.add(action + parameters);
            }
        });
        return bar;
    }

    private static ListBox selector(ComponentBar bar) {
        // The ListBox is the first child of the FlowPanel at position 1 of the bar. A different
        // layout makes these casts throw ClassCastException.
        return (ListBox) ((FlowPanel) bar.getWidget(1)).getWidget(0);
    }

    public void testSelectorShowsVariantsAndFiresChoice() {
        // The trailing comma adds no item, so three variants give three entries. &#44; stands for
        // a comma inside a title, so the third title shows as A,B. Selecting v1 picks index 2.
        ComponentBar bar = bar("original,v0,v1,", "Original,v0,A&#44;B,", "v1");
        assertTrue(bar instanceof VariantAwareComponentBar);
        assertTrue(bar.getWidget(0).getStyleName().contains("icon-has-variants"));
        ListBox select = selector(bar);
        assertEquals(3, select.getItemCount());
        assertEquals("A,B", select.getItemText(2));
        assertEquals("v1", select.getValue(2));
        assertEquals(2, select.getSelectedIndex());
        assertTrue(bar.getWidget(2).getStyleName().contains("icon-edit"));

        // setSelectedIndex alone fires no change, so a native change event is dispatched to reach
        // the bar's handler, which reports v0.
        select.setSelectedIndex(1);
        DomEvent.fireNativeEvent(Document.get().createChangeEvent(), select);
        assertEquals("[selectComponentVariant{variantName=v0}]", actions.toString());
    }

    public void testWithoutVariantsOnlyBaseControls() {
        // Without variant attributes the bar adds neither the icon nor the selector, so only the
        // edit control remains.
        ComponentBar bar = bar(null, null, null);
        assertEquals(1, bar.getWidgetCount());
        assertTrue(bar.getWidget(0).getStyleName().contains("icon-edit"));
    }

    public void testUnknownOrMissingSelectionFallsBackToFirst() {
        // A selected name that is not in the list and a null selection both leave the first entry,
        // index 0, selected.
        assertEquals(0, selector(bar("original,v0,", "Original,v0,", "gone")).getSelectedIndex());
        assertEquals(0, selector(bar("original,v0,", "Original,v0,", null)).getSelectedIndex());
    }

    public void testTitlesMissingOrShortThrow() {
        // One list has no titles at all, and the other has one title for two variants.
        assertThrows("original,v0,", null);
        assertThrows("original,v0,", "Original,");
    }

    // Compiled to JavaScript, the null or short title list fails as a RuntimeException of the browser.
    private void assertThrows(String variants, String titles) {
        // fail throws an AssertionFailedError, which is not a RuntimeException, so a bar that
        // builds without error still fails the test instead of being caught below.
        try {
            bar(variants, titles, "v0");
            fail("titles " + titles);
        } catch (RuntimeException expected) {
        }
    }

    public void testCssProviderPutsPersonalizationFirst() {
        // A plain new PageEditorCssProvider bypasses GWT's replacement and gives the host's own
        // links, which the list must match after its first entry.
        List<String> links = ((PageEditorCssProvider) GWT.create(PageEditorCssProvider.class)).getCssLinks();
        assertTrue(links.get(0).endsWith("/componentPersonalization.css"));
        assertEquals(new PageEditorCssProvider().getCssLinks(), links.subList(1, links.size()));
    }
}
