/*
 * Session-scoped, serializable holder for an editor element and a JCR item id, each with a plain
 * getter and setter. The deprecated ComponentEditorActionAreaPresenter constructor accepts one but
 * does not use it.
 */
package info.magnolia.personalization.ui.pages.dialog;

import info.magnolia.objectfactory.annotation.SessionScoped;
import info.magnolia.ui.vaadin.gwt.client.shared.AbstractElement;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemId;

import java.io.Serializable;

@Deprecated
@SessionScoped
public class CurrentEditorElementHolder implements Serializable {

    private AbstractElement element;
    private JcrItemId itemId;

    public AbstractElement getElement() {
        return element;
    }

    public void setElement(AbstractElement element) {
        this.element = element;
    }

    public JcrItemId getItemId() {
        return itemId;
    }

    public void setItemId(JcrItemId itemId) {
        this.itemId = itemId;
    }
}
