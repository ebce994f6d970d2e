/*
 * Builds and opens a small overlay dialog with a native select listing the registry's trait
 * definitions, each captioned by its name, plus a choose button and a cancel button. Each button
 * first closes the overlay, then reports to the ChooseDialogCallback: the chosen definition goes
 * to onItemChosen with the action name "commit", while no selection or cancel calls onCancel.
 */
package info.magnolia.personalization.ui.traitchooser;

import com.vaadin.ui.Button;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.NativeSelect;

import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.personalization.registry.TraitDefinition;
import info.magnolia.personalization.registry.TraitDefinitionRegistry;
import info.magnolia.ui.api.app.ChooseDialogCallback;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.api.overlay.OverlayCloser;
import info.magnolia.ui.framework.overlay.ViewAdapter;

import javax.inject.Inject;

/**
 * Opens a dialog offering the registered trait definitions; the chosen definition goes to the callback.
 */
public class TraitChooserHelper {

    private final TraitDefinitionRegistry traitDefinitionRegistry;
    private final SimpleTranslator i18n;

    @Inject
    public TraitChooserHelper(TraitDefinitionRegistry traitDefinitionRegistry, SimpleTranslator i18n) {
        this.traitDefinitionRegistry = traitDefinitionRegistry;
        this.i18n = i18n;
    }

    /**
     * "Add" hands the selected definition to onItemChosen (or calls onCancel when none is selected), "Cancel"
     * calls onCancel; both close the dialog.
     */
    public void openChooseDialog(UiContext uiContext, final ChooseDialogCallback callback) {
        NativeSelect<TraitDefinition> traits = new NativeSelect<>(i18n.translate("personalization-preview-app.traitChooser.caption"), traitDefinitionRegistry.getTraitDefinitions());
        traits.setItemCaptionGenerator(TraitDefinition::getName);
        CssLayout layout = new CssLayout(traits);
        // One-element holder so the button lambdas can reach the closer, which exists only once
        // openOverlay returns below; it is set before the overlay can show any clickable button.
        OverlayCloser[] closer = new OverlayCloser[1];
        layout.addComponent(new Button(i18n.translate("personalization-preview-app.traitChooser.choose"), event -> {
            closer[0].close();
            // An empty selection counts as a cancel, so onItemChosen always receives a definition.
            traits.getSelectedItem().ifPresentOrElse(definition -> callback.onItemChosen("commit", definition), callback::onCancel);
        }));
        layout.addComponent(new Button(i18n.translate("personalization-preview-app.traitChooser.cancel"), event -> {
            closer[0].close();
            callback.onCancel();
        }));
        // The dialog is wrapped in a ViewAdapter because openOverlay takes a View.
        closer[0] = uiContext.openOverlay(new ViewAdapter(layout));
    }
}
