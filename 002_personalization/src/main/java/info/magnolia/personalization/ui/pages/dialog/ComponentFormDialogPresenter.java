/*
 * A form dialog presenter that also stores the page element being edited. The element is set from
 * outside through setElement. ComponentEditorActionAreaPresenter then reads it through getElement,
 * to locate the JCR node whose variants it lists. The presenter also serves as the ActionListener
 * that receives the variant choice.
 */
package info.magnolia.personalization.ui.pages.dialog;

import info.magnolia.i18nsystem.I18nizer;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.ui.api.availability.AvailabilityChecker;
import info.magnolia.ui.dialog.actionarea.DialogActionExecutor;
import info.magnolia.ui.dialog.formdialog.FormDialogPresenterImpl;
import info.magnolia.ui.dialog.formdialog.FormView;
import info.magnolia.ui.dialog.registry.DialogDefinitionRegistry;
import info.magnolia.ui.form.FormPresenter;
import info.magnolia.ui.vaadin.gwt.client.shared.AbstractElement;
import info.magnolia.ui.vaadin.integration.contentconnector.ContentConnector;

import javax.inject.Inject;

public class ComponentFormDialogPresenter extends FormDialogPresenterImpl implements ElementAwareFormDialogPresenter {

    /**
     * Null until setElement is called. In that case the variant selector builds no combo box.
     */
    private AbstractElement element;

    @Inject
    public ComponentFormDialogPresenter(DialogDefinitionRegistry dialogDefinitionRegistry, ComponentProvider componentProvider, DialogActionExecutor executor,
                                        FormView view, I18nizer i18nizer, SimpleTranslator i18n, AvailabilityChecker checker, ContentConnector contentConnector, FormPresenter formPresenter) {
        super(dialogDefinitionRegistry, componentProvider, executor, view, i18nizer, i18n, checker, contentConnector, formPresenter);
    }

    @Override
    public void setElement(AbstractElement element) {
        this.element = element;
    }

    @Override
    public AbstractElement getElement() {
        return element;
    }
}
