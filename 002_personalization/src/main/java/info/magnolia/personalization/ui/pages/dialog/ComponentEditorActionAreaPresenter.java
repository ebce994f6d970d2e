/*
 * Builds a dialog's action area and, for personalized components, adds a combo box for choosing
 * which variant to edit. start renders the inherited actions, then asks an inner renderer for a
 * select-variant view. The renderer builds one only when the listener is an
 * ElementAwareFormDialogPresenter. The view reads the listener's element, loads its JCR node
 * through the injected Context, and lists an "original" entry plus one entry per variant. Picking
 * an entry calls the listener's onActionFired with the action name, the element and the chosen
 * key.
 */
package info.magnolia.personalization.ui.pages.dialog;

import com.vaadin.server.Sizeable;
import com.vaadin.ui.Component;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.IndexedContainer;
import com.vaadin.v7.ui.AbstractSelect;

import info.magnolia.context.Context;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.objectfactory.Components;
import info.magnolia.personalization.ui.pages.action.SelectVariantForDialogAction;
import info.magnolia.personalization.variant.EditorVariantResolver;
import info.magnolia.personalization.variant.VariantManager;
import info.magnolia.ui.api.action.ActionDefinition;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.api.view.View;
import info.magnolia.ui.dialog.actionarea.ActionListener;
import info.magnolia.ui.dialog.actionarea.EditorActionAreaPresenterImpl;
import info.magnolia.ui.dialog.actionarea.definition.EditorActionAreaDefinition;
import info.magnolia.ui.dialog.actionarea.renderer.ActionRenderer;
import info.magnolia.ui.dialog.actionarea.view.EditorActionAreaView;
import info.magnolia.ui.vaadin.gwt.client.shared.AbstractElement;
import info.magnolia.ui.vaadin.integration.jcr.DefaultPropertyUtil;
import info.magnolia.ui.vaadin.lightcombobox.LightComboBox;

import javax.inject.Inject;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComponentEditorActionAreaPresenter extends EditorActionAreaPresenterImpl {

    private final Context context;
    private final VariantManager variantManager;
    private final EditorVariantResolver editorVariantResolver;
    private final SimpleTranslator simpleTranslator;

    @Inject
    public ComponentEditorActionAreaPresenter(EditorActionAreaView view, ComponentProvider componentProvider, Context context,
                                              VariantManager variantManager, EditorVariantResolver editorVariantResolver, SimpleTranslator simpleTranslator) {
        super(view, componentProvider);
        this.context = context;
        this.variantManager = variantManager;
        this.editorVariantResolver = editorVariantResolver;
        this.simpleTranslator = simpleTranslator;
    }

    /**
     * @deprecated use {@link #ComponentEditorActionAreaPresenter(EditorActionAreaView, ComponentProvider, Context, VariantManager, EditorVariantResolver, SimpleTranslator)}.
     */
    @Deprecated
    public ComponentEditorActionAreaPresenter(EditorActionAreaView view, ComponentProvider componentProvider,
                                              VariantManager variantManager, EditorVariantResolver editorVariantResolver, SimpleTranslator simpleTranslator, CurrentEditorElementHolder elementHolder) {
        // The element holder is accepted but ignored, and the Context is fetched from Components
        // instead of being injected.
        this(view, componentProvider, Components.getComponent(Context.class), variantManager, editorVariantResolver, simpleTranslator);
    }

    @Override
    public EditorActionAreaView start(Iterable<ActionDefinition> actions, final EditorActionAreaDefinition definition, final ActionListener listener, final UiContext uiContext) {
        // Standard actions are rendered first, so the variant selector is added after them as a
        // secondary action.
        EditorActionAreaView view = super.start(actions, definition, listener, uiContext);

        ActionRenderer actionRenderer = new ComponentEditorActionRenderer();
        // A separate definition instance, but its name is the one ComponentDialogActionExecutor
        // matches in getActionDefinition, and it also becomes the combo box's style name.
        SelectVariantForDialogAction.Definition selectVariantActionDefinition = new SelectVariantForDialogAction.Definition();
        View actionView = actionRenderer.start(selectVariantActionDefinition, listener);

        // actionView is null when the listener is not element-aware. Its component is null when
        // there is no element, the node has no variants, or a repository error struck before the
        // box was created. In those cases nothing is added.
        if (actionView != null && actionView.asVaadinComponent() != null) {
            view.addSecondaryAction(actionView, selectVariantActionDefinition.getName());
        }

        return view;
    }

    /**
     * Custom action renderer which replaces the *Select Variant* action with a Vaadin combo box.
     */
    private class ComponentEditorActionRenderer implements ActionRenderer {

        @Override
        public View start(ActionDefinition definition, ActionListener listener) {
            // The combo box needs the edited element, which only an
            // ElementAwareFormDialogPresenter can supply.
            if (listener instanceof ElementAwareFormDialogPresenter) {
                return new PersonalizedComponentActionView(definition.getName(), (ElementAwareFormDialogPresenter) listener);
            }
            return null;
        }

        private class PersonalizedComponentActionView implements View {
            private final Logger log = LoggerFactory.getLogger(PersonalizedComponentActionView.class);
            private LightComboBox select;

            /**
             * Every early return leaves select null, so asVaadinComponent yields null and start
             * skips the view.
             */
            private PersonalizedComponentActionView(final String name, final ElementAwareFormDialogPresenter listener) {
                final AbstractElement element = listener.getElement();
                try{
                    if(element == null) {
                        select = null;
                        return;
                    }
                    // Reads from the workspace and path stored on the element, using the session
                    // of the injected Context.
                    final Node node = context.getJCRSession(element.getWorkspace()).getNode(element.getPath());
                    if (!variantManager.hasVariant(node)) {
                        select = null;
                        return;
                    }

                    final Node selectedVariant = editorVariantResolver.getVariantForEditor(node);

                    IndexedContainer optionContainer = new IndexedContainer();
                    optionContainer.addContainerProperty("value", String.class, null);
                    optionContainer.addContainerProperty("label", String.class, null);

                    // "original" is the key for the unpersonalized node. Variants use their node
                    // names as keys, so a chosen value is either "original" or a variant name.
                    Object value = DefaultPropertyUtil.createTypedValue(String.class, "original");
                    Item item  = optionContainer.addItem(value);
                    item.getItemProperty("value").setValue(value);
                    item.getItemProperty("label").setValue(simpleTranslator.translate("personalization-integration.originalNode.label"));

                    // The node is fetched again from its parent by name before its variants are
                    // listed.
                    for (Node variant : variantManager.getAllVariants(node.getParent().getNode(node.getName()))) {
                        value = DefaultPropertyUtil.createTypedValue(String.class, variant.getName());
                        item  = optionContainer.addItem(value);
                        item.getItemProperty("value").setValue(value);
                        // The caption prefers mgnl:variantTitle; for example, a variant named v1
                        // with no title is shown as "v1".
                        item.getItemProperty("label").setValue(variant.hasProperty("mgnl:variantTitle") ? variant.getProperty("mgnl:variantTitle").getString() : variant.getName());
                    }

                    select = new LightComboBox();
                    select.addStyleName(name);
                    select.setWidth(170, Sizeable.Unit.PIXELS);
                    select.setContainerDataSource(optionContainer);
                    select.setItemCaptionMode(AbstractSelect.ItemCaptionMode.PROPERTY);
                    select.setItemCaptionPropertyId("label");
                    // If the resolver returned a variant, its name is preselected; otherwise the
                    // entry for the original node is.
                    if (variantManager.isVariant(selectedVariant)) {
                        select.setValue(selectedVariant.getName());
                    } else {
                        select.setValue("original");
                    }

                    // The listener is added after the initial setValue, so preselecting an entry
                    // does not fire the action.
                    select.addValueChangeListener(new Property.ValueChangeListener() {
                        @Override
                        public void valueChange(Property.ValueChangeEvent event) {
                            // Reads the field select, so the value passed is the key the user just
                            // picked.
                            listener.onActionFired(name, element, select.getValue());
                        }
                    });
                }catch(RepositoryException e) {
                    // The error is logged and not rethrown. start then sees null only if select
                    // was never assigned.
                    log.error(e.getMessage(), e);
                }
            }

            @Override
            public Component asVaadinComponent() {
                // May be null; see the check in start.
                return select;
            }
        }

    }

}
