/*
 * A page bar view that can also remove one component from its composition root.
 */
package info.magnolia.personalization.ui.pages.editor;

import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;

import info.magnolia.personalization.editor.PersonalizationPageBarViewImpl;

public class ComponentPersonalizationPageBarView extends PersonalizationPageBarViewImpl {

    /**
     * Expects the composition root to be a ComponentContainer; any other root makes this cast
     * throw.
     */
    public void removePageBarComponent(Component component) {
        ((ComponentContainer) getCompositionRoot()).removeComponent(component);
    }
}
