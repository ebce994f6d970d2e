/* Stand-in for the host CMS API (not the real host): makes the presenter of a dialog: the implementation mapped for FormDialogPresenter, else FormDialogPresenterImpl. */
package info.magnolia.ui.dialog.formdialog;

import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.ui.dialog.registry.DialogDefinitionRegistry;

import javax.inject.Inject;

public class FormDialogPresenterFactory {

    private final ComponentProvider componentProvider;

    @Inject
    public FormDialogPresenterFactory(ComponentProvider componentProvider, DialogDefinitionRegistry dialogDefinitionRegistry) {
        this.componentProvider = componentProvider;
    }

    public FormDialogPresenter createFormDialogPresenter(String dialogId) {
        Class<?> type = componentProvider.getImplementation(FormDialogPresenter.class);
        if (type.isInterface()) {
            type = FormDialogPresenterImpl.class;
        }
        return (FormDialogPresenter) componentProvider.newInstance(type);
    }
}
