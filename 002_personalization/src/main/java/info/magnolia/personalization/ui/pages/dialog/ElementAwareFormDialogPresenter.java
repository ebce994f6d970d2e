/*
 * Combines a form dialog presenter with an action listener that can store and return the edited
 * element.
 */
package info.magnolia.personalization.ui.pages.dialog;

import info.magnolia.ui.dialog.actionarea.ActionListener;
import info.magnolia.ui.dialog.formdialog.FormDialogPresenter;
import info.magnolia.ui.vaadin.gwt.client.shared.AbstractElement;

public interface ElementAwareFormDialogPresenter extends FormDialogPresenter, ActionListener {
    void setElement(AbstractElement element);

    AbstractElement getElement();
}
