/* Stand-in for the host CMS API (not the real host): a form dialog: builds the form and action area, runs fired actions on the item, opens and closes as an overlay. */
package info.magnolia.ui.dialog.formdialog;

import info.magnolia.i18nsystem.I18nizer;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.ui.api.action.ActionExecutionException;
import info.magnolia.ui.api.availability.AvailabilityChecker;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.api.overlay.OverlayCloser;
import info.magnolia.ui.api.view.View;
import info.magnolia.ui.dialog.actionarea.ActionListener;
import info.magnolia.ui.dialog.actionarea.DialogActionExecutor;
import info.magnolia.ui.dialog.actionarea.EditorActionAreaPresenterImpl;
import info.magnolia.ui.dialog.definition.FormDialogDefinition;
import info.magnolia.ui.dialog.registry.DialogDefinitionRegistry;
import info.magnolia.ui.form.EditorCallback;
import info.magnolia.ui.form.EditorValidator;
import info.magnolia.ui.form.FormPresenter;
import info.magnolia.ui.vaadin.integration.contentconnector.ContentConnector;
import info.magnolia.ui.vaadin.overlay.MessageStyleTypeEnum;

import javax.inject.Inject;

import com.vaadin.v7.data.Item;

/**
 * An unregistered dialog id gives an empty dialog. A fired action is made with its definition, the fired
 * parameters, the item, this presenter as validator, the callback and the UI context.
 */
public class FormDialogPresenterImpl implements FormDialogPresenter, ActionListener, EditorValidator {

    private final DialogDefinitionRegistry dialogDefinitionRegistry;
    private final ComponentProvider componentProvider;
    private final DialogActionExecutor executor;
    private final FormView view;
    private final FormPresenter formPresenter;
    private Item item;
    private EditorCallback callback;
    private UiContext uiContext;
    private OverlayCloser closer;

    @Inject
    public FormDialogPresenterImpl(DialogDefinitionRegistry dialogDefinitionRegistry, ComponentProvider componentProvider, DialogActionExecutor executor, FormView view,
                                   I18nizer i18nizer, SimpleTranslator i18n, AvailabilityChecker checker, ContentConnector contentConnector, FormPresenter formPresenter) {
        this.dialogDefinitionRegistry = dialogDefinitionRegistry;
        this.componentProvider = componentProvider;
        this.executor = executor;
        this.view = view;
        this.formPresenter = formPresenter;
    }

    @Override
    public View start(Item item, String dialogId, UiContext uiContext, EditorCallback callback) {
        this.item = item;
        this.callback = callback;
        this.uiContext = uiContext;
        FormDialogDefinition definition = dialogDefinitionRegistry.getDialogDefinition(dialogId);
        if (definition == null) {
            definition = new FormDialogDefinition();
        }
        executor.setActions(definition.getActions());
        formPresenter.presentView(view, definition.getFields(), item);
        Class<?> areaPresenterClass = definition.getActionArea().getPresenterClass() != null ? definition.getActionArea().getPresenterClass() : EditorActionAreaPresenterImpl.class;
        EditorActionAreaPresenterImpl actionArea = (EditorActionAreaPresenterImpl) componentProvider.newInstance(areaPresenterClass);
        view.setActionAreaView(actionArea.start(definition.getActions(), definition.getActionArea(), this, uiContext));
        closer = uiContext.openOverlay(view);
        return view;
    }

    @Override
    public void onActionFired(String actionName, Object... actionContextParams) {
        Object[] arguments = new Object[actionContextParams.length + 4];
        System.arraycopy(actionContextParams, 0, arguments, 0, actionContextParams.length);
        arguments[actionContextParams.length] = item;
        arguments[actionContextParams.length + 1] = this;
        arguments[actionContextParams.length + 2] = callback;
        arguments[actionContextParams.length + 3] = uiContext;
        try {
            executor.execute(actionName, arguments);
        } catch (ActionExecutionException e) {
            uiContext.openNotification(MessageStyleTypeEnum.ERROR, false, e.getMessage());
        }
    }

    @Override
    public boolean isValid() {
        return formPresenter.isValid();
    }

    @Override
    public void showValidation(boolean visible) {
        formPresenter.showValidation(visible);
    }

    @Override
    public void closeDialog() {
        if (closer != null) {
            closer.close();
            closer = null;
        }
    }

    public FormView getView() {
        return view;
    }
}
