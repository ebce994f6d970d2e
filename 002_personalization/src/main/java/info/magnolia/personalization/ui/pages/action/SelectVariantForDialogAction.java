/*
 * Commit action for a variant dialog. It validates the form, writes the adapter's changes into its
 * JCR node and saves the session, then tells the dialog callback. After that it records the
 * variant for the editor and passes control to the inherited edit-variant execute. The main
 * injected constructor carries the variant name, and both older constructors end in it with a null
 * variant name. Validation failure stops everything before any write.
 */
package info.magnolia.personalization.ui.pages.action;

import info.magnolia.context.Context;
import info.magnolia.event.EventBus;
import info.magnolia.objectfactory.Components;
import info.magnolia.pages.app.action.EditElementActionDefinition;
import info.magnolia.personalization.ui.pages.dialog.CurrentEditorElementHolder;
import info.magnolia.personalization.variant.EditorVariantResolver;
import info.magnolia.rendering.template.assignment.TemplateDefinitionAssignment;
import info.magnolia.ui.api.action.ActionExecutionException;
import info.magnolia.ui.api.app.SubAppContext;
import info.magnolia.ui.dialog.formdialog.FormDialogPresenterFactory;
import info.magnolia.ui.form.EditorCallback;
import info.magnolia.ui.form.EditorValidator;
import info.magnolia.ui.vaadin.gwt.client.shared.AbstractElement;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;

import javax.inject.Inject;
import javax.inject.Named;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extension of {@link info.magnolia.personalization.ui.pages.action.EditVariantAction} used from a dialog.
 * This action validates and saves the node and notifies
 * the dialog callback before selecting the variant.
 */
public class SelectVariantForDialogAction extends EditVariantAction {

    private static final Logger log = LoggerFactory.getLogger(SelectVariantForDialogAction.class);

    /**
     * Kept here as well as passed to the superclass because execute needs applyChanges on the
     * adapter.
     */
    private final JcrNodeAdapter item;
    private final String variantName;
    private final EditorValidator validator;
    private final EditorCallback callback;

    @Inject
    public SelectVariantForDialogAction(Definition definition, AbstractElement element, SubAppContext subAppContext, @Named("subapp") EventBus eventBus, FormDialogPresenterFactory dialogPresenterFactory, Context context, JcrNodeAdapter item, EditorValidator validator, EditorCallback callback, String variantName, EditorVariantResolver editorVariantResolver) {
        super(item, definition, element, subAppContext, eventBus, dialogPresenterFactory, context, editorVariantResolver);
        this.item = item;
        this.validator = validator;
        this.callback = callback;
        this.variantName = variantName;
    }

    @Deprecated
    public SelectVariantForDialogAction(JcrNodeAdapter jcrNodeAdapter, Definition definition, AbstractElement element, SubAppContext subAppContext, @Named("subapp") EventBus eventBus, FormDialogPresenterFactory dialogPresenterFactory, Context context, EditorValidator validator, EditorCallback callback, EditorVariantResolver editorVariantResolver, CurrentEditorElementHolder elementHolder, TemplateDefinitionAssignment templateDefinitionAssignment) {
        // Delegates with a null variantName, so setVariantForEditor later receives null for
        // actions built this way.
        this(definition, element, subAppContext, eventBus, dialogPresenterFactory, context, jcrNodeAdapter, validator, callback, null, editorVariantResolver);
    }

    public SelectVariantForDialogAction(Definition definition, AbstractElement element, SubAppContext subAppContext, @Named("subapp") EventBus eventBus, FormDialogPresenterFactory dialogPresenterFactory, Context context, JcrNodeAdapter item, EditorValidator validator, EditorCallback callback, EditorVariantResolver editorVariantResolver, CurrentEditorElementHolder elementHolder) {
        // The adapter comes from resolveItemForDeprecations, cast to JcrNodeAdapter, and the
        // template assignment is fetched from Components.
        this((JcrNodeAdapter)resolveItemForDeprecations(element, subAppContext, eventBus), definition, element, subAppContext, eventBus, dialogPresenterFactory, context, validator, callback, editorVariantResolver, elementHolder, Components.getComponent(TemplateDefinitionAssignment.class));
    }

    @Override
    public void execute() throws ActionExecutionException {
        // If the form is invalid, nothing is written, the callback is not called and no variant is
        // selected.
        if (validateForm()) {
            try {
                // applyChanges copies the form values into the node and returns it. Saving before
                // the callback means the dialog is only told of success once the data is
                // persisted.
                Node node = item.applyChanges();
                node.getSession().save();
                // By default the callback receives "selectDialogVariant".
                callback.onSuccess(getDefinition().getName());
                // The variant is stored after the save and before super.execute, so it is in place
                // when the inherited execute runs.
                getEditorVariantResolver().setVariantForEditor(node, variantName);
                super.execute();
            } catch (RepositoryException e) {
                throw new ActionExecutionException(e);
            }
        }
    }

    /**
     * Shows validation messages only when the form is invalid, logs at info level in that case,
     * and returns the same result it read from the validator.
     */
    private boolean validateForm() {
        boolean isValid = validator.isValid();
        validator.showValidation(!isValid);
        if (!isValid) {
            log.info("Validation error(s) occurred. No save performed.");
        }
        return isValid;
    }


    public static class Definition extends EditElementActionDefinition {
        public Definition() {
            setImplementationClass(SelectVariantForDialogAction.class);
            // Default name, which is also what the callback receives through
            // getDefinition().getName() unless configuration overrides it.
            setName("selectDialogVariant");
        }
    }
}
