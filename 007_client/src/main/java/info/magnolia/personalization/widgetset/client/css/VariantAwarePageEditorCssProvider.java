/*
 * Builds the page editor's stylesheet list with the component personalization CSS first, followed
 * by the inherited links.
 */
package info.magnolia.personalization.widgetset.client.css;

import info.magnolia.ui.vaadin.gwt.client.css.PageEditorCssProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * CssProvider adding custom .css files to the PageEditor.
 */
public class VariantAwarePageEditorCssProvider extends PageEditorCssProvider {

    private final static String COMPONENT_PERSONALIZATION_CSS = "/VAADIN/widgetsets/info.magnolia.widgetset.MagnoliaProWidgetSet/componentPersonalization.css";

    @Override
    public List<String> getCssLinks() {
        // A new list is filled so the personalization stylesheet comes before the inherited links.
        final List<String> cssLinks = new ArrayList<String>();
        cssLinks.add(COMPONENT_PERSONALIZATION_CSS);
        cssLinks.addAll(super.getCssLinks());
        return cssLinks;
    }
}
