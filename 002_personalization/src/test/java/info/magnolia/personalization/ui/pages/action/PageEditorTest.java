/*
 * Tests the page editor actions installed under the pages app's detail sub app. Each action
 * definition is read from config with Node2Bean, and the action is built through the component
 * provider from the definition, the component's adapter, its element, the recording sub app and a
 * dialog factory. The actions are then run and their effect is checked in JCR and in the variant
 * the editor has chosen. The stub dialogs only record the node they are opened on, so a test can
 * check which variant a dialog targets. The last test uses the real dialog presenter and looks for
 * its variant combo box in the Vaadin component tree.
 */
package info.magnolia.personalization.ui.pages.action;

import static org.junit.Assert.*;

import info.magnolia.jcr.node2bean.Node2BeanProcessor;
import info.magnolia.objectfactory.Components;
import info.magnolia.pages.app.action.*;
import info.magnolia.personalization.Fixture;
import info.magnolia.personalization.action.CreateVariantActionDefinition;
import info.magnolia.personalization.ui.pages.dialog.ElementAwareFormDialogPresenter;
import info.magnolia.ui.api.action.AbstractAction;
import info.magnolia.ui.api.action.ConfiguredActionDefinition;
import info.magnolia.ui.api.availability.AvailabilityChecker;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.api.view.View;
import info.magnolia.ui.dialog.formdialog.*;
import info.magnolia.ui.form.EditorCallback;
import info.magnolia.ui.framework.action.DeleteItemActionDefinition;
import info.magnolia.ui.vaadin.gwt.client.shared.*;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;
import info.magnolia.ui.vaadin.lightcombobox.LightComboBox;

import java.util.*;

import javax.jcr.Node;

import org.apache.commons.lang3.ArrayUtils;

import org.junit.Test;

import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.v7.data.Item;

public class PageEditorTest extends Fixture {

    /**
     * Node of the last dialog started; tests set it to null before a run so a value left by an
     * earlier action cannot pass the check.
     */
    private Node opened;
    /** Dialogs that only note the node they are opened on. */
    private final FormDialogPresenterFactory dialogs = new FormDialogPresenterFactory(null, null) {
        public FormDialogPresenter createFormDialogPresenter(String dialogId) {
            return new ElementAwareFormDialogPresenter() {
                public void setElement(AbstractElement element) { }
                public AbstractElement getElement() { return null; }
                public void onActionFired(String actionName, Object... params) { }
                public void closeDialog() { }
                // Records the JCR node behind the item and opens no view; the item must be a
                // JcrNodeAdapter.
                public View start(Item item, String dialogId, UiContext uiContext, EditorCallback callback) {
                    opened = ((JcrNodeAdapter) item).getJcrItem();
                    return null;
                }
            };
        }
    };

    /**
     * Fills in workspace, path and dialog "d" on the given element and returns the same object, so
     * it can be built inline.
     */
    private <E extends AbstractElement> E element(E element, String path) {
        element.setWorkspace("website");
        element.setPath(path);
        element.setDialog("d");
        return element;
    }

    private void run(Class<? extends AbstractAction> type, Object... params) throws Exception {
        // The extra objects go to the component provider as candidates for the action's
        // constructor; availability is not checked here.
        Components.newInstance(type, params).execute();
    }

    private ConfiguredActionDefinition configured(String name) throws Exception {
        // Looks the action up by node name under the pages detail sub app in config and maps that
        // node to a bean, with no target type given.
        return (ConfiguredActionDefinition) new Node2BeanProcessor().toBean(web.getJCRSession("config").getNode("/modules/pages/apps/pages/subApps/detail/actions/" + name), null);
    }

    private boolean available(String name) throws Exception {
        // Checks the action's configured availability rule against component c only, so every
        // availability assertion here is about c.
        return get(AvailabilityChecker.class).isAvailable(configured(name).getAvailability(), id(comp));
    }

    /** Runs the installed action on the component, its element, the sub app and the dialogs. */
    private void run(String name, Object... params) throws Exception {
        ConfiguredActionDefinition definition = configured(name);
        // The caller's params come first, followed by the definition, an adapter on c, the element
        // of /p/main/c, the recording sub app and the stub dialogs.
        run((Class<? extends AbstractAction>) definition.getImplementationClass(), ArrayUtils.addAll(params, definition, new JcrNodeAdapter(comp), element(new ComponentElement(), "/p/main/c"), ui, dialogs));
    }

    @Test
    public void installedComponentActionsDoTheirJobsWhereTheirRulesAllow() throws Exception {
        // The rule refuses creating a variant on the plain component, yet run still creates one
        // because it skips availability.
        assertFalse(available("createComponentVariant"));
        // The two runs create variant-0 and then variant-1.
        run("createComponentVariant");
        run("createComponentVariant");
        // The variant to show is passed as a map keyed by VARIANT_NAME_PARAMETER.
        run("selectComponentVariant", Map.of(SelectVariantAction.VARIANT_NAME_PARAMETER, "variant-0"));
        Node v0 = editor.getVariantForEditor(comp);
        assertEquals("variant-0", v0.getName());
        // Each dialog action, although given the original c, must open on v0 because the editor
        // has selected it.
        for (String name : List.of("editComponentVariant", "changeComponentVariantTemplate", "chooseComponentAudience")) {
            opened = null;
            run(name);
            assertEquals(v0.getPath(), opened.getPath());
        }
        assertTrue(available("chooseComponentAudience") && available("deleteComponentVariant") && available("hideOrShowOriginal"));
        run("hideOrShowOriginal");
        assertTrue(comp.getProperty("mgnl:hideOriginal").getBoolean());
        // Deletes the selected v0. The editor then falls back to the original, so the rules for
        // choosing an audience and deleting a variant stop allowing them.
        run("deleteComponentVariant");
        assertFalse(comp.hasNode("variants/variant-0"));
        assertFalse(available("chooseComponentAudience") || available("deleteComponentVariant"));
        // variant-1 is still there, so selecting and deleting all variants stay available.
        assertTrue(available("selectComponentVariant") && available("deleteAllComponentVariants"));
        run("deleteAllComponentVariants");
        // With no variants left, not even the hide or show toggle is offered.
        assertFalse(available("selectComponentVariant") || available("deleteAllComponentVariants") || available("hideOrShowOriginal"));

        variants.createVariant(page);
        editor.setVariantForEditor(page, "variant-0");
        AreaElement main = element(new AreaElement(), "/p/main");
        // Without an allowed component type nothing is created, so "t" is given here.
        main.setAvailableComponents("t");
        // The area element is passed ahead of the component element that run adds itself.
        run("createComponentOnVariant", main);
        assertTrue(page.hasNode("variants/variant-0/main/0"));
        // delete removes the original component, not a variant.
        run("delete");
        assertFalse(area.hasNode("c"));
    }

    @Test
    public void dialogsOpenOnTheEditorsVariant() throws Exception {
        // Path of variant-0, which every dialog below must open on.
        String v0 = variants.createVariant(comp).getPath();
        editor.setVariantForEditor(comp, "variant-0");
        ChangeComponentTemplateActionDefinition change = new ChangeComponentTemplateActionDefinition();
        change.setDialogName("d");
        // Each action gets an adapter on the original c and a definition naming dialog "d"; the
        // check is that the dialog opens on the variant.
        run(ChangeComponentVariantTemplateAction.class, change, new JcrNodeAdapter(comp), ui, dialogs);
        assertEquals(v0, opened.getPath());
        ChooseComponentAudienceAction.Definition audience = new ChooseComponentAudienceAction.Definition();
        audience.setDialogName("d");
        run(ChooseComponentAudienceAction.class, audience, new JcrNodeAdapter(comp), ui, dialogs);
        assertEquals(v0, opened.getPath());
        opened = null;
        run(EditVariantAction.class, new JcrNodeAdapter(comp), new EditElementActionDefinition(), element(new ComponentElement(), "/p/main/c"), ui, dialogs);
        assertEquals(v0, opened.getPath());
    }

    @Test
    public void newComponentLandsInTheEditorsPageVariant() throws Exception {
        variants.createVariant(page);
        editor.setVariantForEditor(page, "variant-0");
        AreaElement main = element(new AreaElement(), "/p/main");
        run(CreateComponentOnVariantAction.class, new CreateComponentActionDefinition(), main, ui, dialogs);
        // The area allows no component type yet, so the action adds nothing.
        assertFalse(page.hasNode("variants/variant-0/main/0"));
        main.setAvailableComponents("t");
        run(CreateComponentOnVariantAction.class, new CreateComponentActionDefinition(), main, ui, dialogs);
        // The new component goes under the page variant's copy of main, and the original area is
        // left untouched.
        assertFalse(area.hasNode("0"));
        // "t" is the only allowed type, so the new component gets it as its template.
        assertEquals("t", page.getNode("variants/variant-0/main/0").getProperty("mgnl:template").getString());
    }

    @Test
    public void newComponentVariantIsSelectedForTheEditor() throws Exception {
        CreateVariantActionDefinition definition = new CreateVariantActionDefinition();
        definition.setCatalog("personalization");
        definition.setCommand("createVariant");
        run(CreateComponentVariantAction.class, definition, new JcrNodeAdapter(comp), ui);
        run(CreateComponentVariantAction.class, definition, new JcrNodeAdapter(comp), ui);
        // The second run created variant-1, and creating a variant selects it for the editor.
        assertEquals("/p/main/c/variants/variant-1", editor.getVariantForEditor(comp).getPath());
    }

    @Test
    public void deleteActions() throws Exception {
        variants.createVariant(comp);
        variants.createVariant(comp);
        editor.setVariantForEditor(comp, "variant-1");
        // Deleting the selected variant-1 leaves variant-0, and the editor falls back to the
        // original c.
        run(DeleteComponentVariantAction.class, new DeleteItemActionDefinition(), new JcrNodeAdapter(comp), ui);
        assertEquals(1, variants.getAllVariants(comp).size());
        assertEquals(comp.getPath(), editor.getVariantForEditor(comp).getPath());
        // Deleting all variants also removes the variants node itself.
        run(DeleteAllComponentVariants.class, new DeleteItemActionDefinition(), new JcrNodeAdapter(comp), ui);
        assertFalse(variants.hasVariant(comp) || comp.hasNode("variants"));
        variants.createVariant(comp);
        // Cleared so the check below sees only calls made by the next action.
        uiCalls.clear();
        run(DeleteComponentWithVariantsAction.class, new DeleteItemActionDefinition(), new JcrNodeAdapter(comp), ui);
        assertTrue(uiCalls.contains("openConfirmation"));
        // The proxy accepted the confirmation, so the component is gone together with its
        // variants.
        assertFalse(area.hasNode("c"));
    }

    @Test
    public void hideOrShowOriginalTogglesTheFlag() throws Exception {
        run(HideOrShowOriginalNodeAction.class, new HideOrShowOriginalNodeAction.Definition(), new JcrNodeAdapter(comp));
        assertTrue(comp.getProperty("mgnl:hideOriginal").getBoolean());
        // Toggling also sets mgnl:lastModified on the page that holds the component.
        assertTrue(page.hasProperty("mgnl:lastModified"));
        run(HideOrShowOriginalNodeAction.class, new HideOrShowOriginalNodeAction.Definition(), new JcrNodeAdapter(comp));
        // A second run flips the flag back to false.
        assertFalse(comp.getProperty("mgnl:hideOriginal").getBoolean());
    }

    @Test
    public void selectVariantNeedsTheVariantName() throws Exception {
        variants.createVariant(comp);
        ComponentElement element = element(new ComponentElement(), "/p/main/c");
        // With an empty parameter map the editor keeps showing the original.
        run(SelectVariantAction.class, new SelectVariantAction.Definition(), element, Map.of());
        assertEquals(comp.getPath(), editor.getVariantForEditor(comp).getPath());
        run(SelectVariantAction.class, new SelectVariantAction.Definition(), element, Map.of(SelectVariantAction.VARIANT_NAME_PARAMETER, "variant-0"));
        assertEquals("variant-0", editor.getVariantForEditor(comp).getName());
    }

    @Test
    public void variantSelectorOfTheDialogSwitchesToTheChosenVariant() throws Exception {
        variants.createVariant(comp).setProperty("mgnl:variantTitle", "Gold");
        variants.createVariant(comp);
        // Unlike the stub factory, this presenter comes from the component provider and builds a
        // real view.
        ElementAwareFormDialogPresenter dialog = (ElementAwareFormDialogPresenter) get(FormDialogPresenterFactory.class).createFormDialogPresenter("d");
        dialog.setElement(element(new ComponentElement(), "/p/main/c"));
        List<String> saved = new ArrayList<>();
        LightComboBox select = find(dialog.start(new JcrNodeAdapter(comp), "d", ui, new EditorCallback() {
            public void onSuccess(String actionName) { saved.add(actionName); }
            public void onCancel() { }
        }).asVaadinComponent());
        // The choices are "original" followed by the variant names in creation order. A caption
        // comes from mgnl:variantTitle where one is set, and the first value shows what the editor
        // currently sees.
        assertEquals(List.of("original", "variant-0", "variant-1"), new ArrayList<>(select.getItemIds()));
        assertEquals("Gold", select.getItemCaption("variant-0"));
        assertEquals("original", select.getValue());
        select.setValue("variant-0");
        // Picking a value reports "selectDialogVariant" to the callback, switches the editor's
        // variant and reopens the dialog through the sub app.
        assertEquals(List.of("selectDialogVariant"), saved);
        assertEquals("variant-0", editor.getVariantForEditor(comp).getName());
        // The reopened dialog is the last view handed to the sub app, and it starts on the new
        // choice.
        assertEquals("variant-0", reopened().getValue());
        // a choice in the dialog of a variant is the component's choice
        reopened().setValue("variant-1");
        assertEquals("variant-1", reopened().getValue());
        reopened().setValue("original");
        // Choosing "original" returns the editor to the original component c.
        assertEquals(comp.getPath(), editor.getVariantForEditor(comp).getPath());
        assertEquals("original", reopened().getValue());
    }

    /**
     * The last recorded sub app call must be a View, or the cast fails.
     */
    private LightComboBox reopened() {
        return find(((View) uiCalls.get(uiCalls.size() - 1)).asVaadinComponent());
    }

    /**
     * Searches depth first and returns the first LightComboBox found, or null when the tree has
     * none.
     */
    private static LightComboBox find(Component component) {
        if (component instanceof LightComboBox) {
            return (LightComboBox) component;
        }
        if (component instanceof HasComponents) {
            for (Component child : (HasComponents) component) {
                LightComboBox found = find(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
