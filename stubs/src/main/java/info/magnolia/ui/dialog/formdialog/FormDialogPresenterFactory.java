/* Stand-in for the host CMS API (not the real host): makes the presenter for a dialog id. */
package info.magnolia.ui.dialog.formdialog;

import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.ui.dialog.definition.FormDialogDefinition;
import info.magnolia.ui.dialog.registry.DialogDefinitionRegistry;

import javax.inject.Inject;

/**
 * The dialog definition's presenter class, else the implementation mapped for FormDialogPresenter, else FormDialogPresenterImpl.
 */
public class FormDialogPresenterFactory {

    private final ComponentProvider componentProvider;
    private final DialogDefinitionRegistry dialogDefinitionRegistry;

    @Inject
    public FormDialogPresenterFactory(ComponentProvider componentProvider, DialogDefinitionRegistry dialogDefinitionRegistry) {
        this.componentProvider = componentProvider;
        this.dialogDefinitionRegistry = dialogDefinitionRegistry;
    }

    public FormDialogPresenter createFormDialogPresenter(String dialogId) {
        FormDialogDefinition definition = dialogDefinitionRegistry.getDialogDefinition(dialogId);
        Class<?> type = definition != null && definition.getPresenterClass() != null ? definition.getPresenterClass()
                : componentProvider.getImplementation(FormDialogPresenter.class);
        if (type.isInterface()) {
            type = FormDialogPresenterImpl.class;
        }
        return (FormDialogPresenter) componentProvider.newInstance(type);
    }
}
