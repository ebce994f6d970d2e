/* Stand-in for the host CMS API (not the real host): a form dialog with its action area; runs fired actions on the item, opens and closes as an overlay. */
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
import info.magnolia.ui.dialog.actionarea.definition.EditorActionAreaDefinition;
import info.magnolia.ui.dialog.registry.DialogDefinitionRegistry;
import info.magnolia.ui.form.EditorCallback;
import info.magnolia.ui.form.EditorValidator;
import info.magnolia.ui.form.FormPresenter;
import info.magnolia.ui.vaadin.integration.contentconnector.ContentConnector;
import info.magnolia.ui.vaadin.overlay.MessageStyleTypeEnum;

import java.util.List;

import javax.inject.Inject;

import org.apache.commons.lang3.ArrayUtils;

import com.vaadin.v7.data.Item;

/**
 * No dialog definitions are registered here, so the form has no fields and the action area no configured actions.
 */
public class FormDialogPresenterImpl implements FormDialogPresenter, ActionListener, EditorValidator {

    private final ComponentProvider componentProvider;
    private final DialogActionExecutor executor;
    private final FormView view;
    private Item item;
    private EditorCallback callback;
    private UiContext uiContext;
    private OverlayCloser closer;

    @Inject
    public FormDialogPresenterImpl(DialogDefinitionRegistry dialogDefinitionRegistry, ComponentProvider componentProvider, DialogActionExecutor executor, FormView view,
                                   I18nizer i18nizer, SimpleTranslator i18n, AvailabilityChecker checker, ContentConnector contentConnector, FormPresenter formPresenter) {
        this.componentProvider = componentProvider;
        this.executor = executor;
        this.view = view;
    }

    @Override
    public View start(Item item, String dialogId, UiContext uiContext, EditorCallback callback) {
        this.item = item;
        this.callback = callback;
        this.uiContext = uiContext;
        EditorActionAreaPresenterImpl actionArea = componentProvider.newInstance(EditorActionAreaPresenterImpl.class);
        view.setActionAreaView(actionArea.start(List.of(), new EditorActionAreaDefinition(), this, uiContext));
        closer = uiContext.openOverlay(view);
        return view;
    }

    /**
     * The action is made with its definition, the fired parameters, the item, this presenter as validator, the callback and the UI context.
     */
    @Override
    public void onActionFired(String actionName, Object... actionContextParams) {
        try {
            executor.execute(actionName, ArrayUtils.addAll(actionContextParams, item, this, callback, uiContext));
        } catch (ActionExecutionException e) {
            uiContext.openNotification(MessageStyleTypeEnum.ERROR, false, e.getMessage());
        }
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void showValidation(boolean visible) {
    }

    @Override
    public void closeDialog() {
        if (closer != null) {
            closer.close();
        }
    }
}
