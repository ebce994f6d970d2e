/*
 * Adds a variant picker to a component's control bar when the listener supplies a variants
 * attribute. The bar gets a has-variants icon and a dropdown labelled by the variant titles, and
 * changing the selection sends a selectComponentVariant action carrying the chosen variant name.
 * The inherited controls are created afterwards.
 */
package info.magnolia.personalization.widgetset.client.controlbar;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;

import info.magnolia.ui.vaadin.gwt.client.widget.controlbar.ComponentBar;

import java.util.HashMap;

/**
 * Adds variant-specific controls for component selection/state.
 */
public class VariantAwareComponentBar extends ComponentBar {

    private static final String HAS_VARIANTS_ICON_NAME = "icon-has-variants";
    
    private static final String VARIANT_SELECTOR_CLASS_NAME = "variantSelector";

    private static final String ACTION_SELECT_COMPONENT_VARIANT = "selectComponentVariant";
    private static final String ATTRIBUTE_VARIANTS = "variants";
    private static final String ATTRIBUTE_VARIANT_TITLES = "variantTitles";
    private static final String ATTRIBUTE_SELECTED_VARIANT = "selectedVariant";

    private static final String VARIANT_NAME = "variantName";

    @Override
    protected void createControls() {
        // A null attribute means the component has no variants, so only the inherited controls are
        // built.
        String variantsAttribute = listener.getAttribute(ATTRIBUTE_VARIANTS);
        if (variantsAttribute!=null) {
            final ListBox variantSelect = new ListBox();
            variantSelect.setStyleName(VARIANT_SELECTOR_CLASS_NAME);
            
            variantSelect.addChangeHandler(new ChangeHandler() {
                @Override
                public void onChange(ChangeEvent event) {
                    // The map carries the item value, which is the raw variant name rather than
                    // its display title.
                    listener.onAction(ACTION_SELECT_COMPONENT_VARIANT, new HashMap<String, String>() {{ put(VARIANT_NAME, variantSelect.getSelectedValue()); }});
                }
            });
            
            String selectedVariant = listener.getAttribute(ATTRIBUTE_SELECTED_VARIANT);
            String[] variants = variantsAttribute.split(",");
            // Titles are read by the same index as the variants, so this list needs at least as
            // many entries as the variant names.
            String[] variantTitles = listener.getAttribute(ATTRIBUTE_VARIANT_TITLES).split(",");
            // Falls back to the first entry when nothing matches, for example when selectedVariant
            // is null.
            int selectedIndex = 0;
            for (int i=0; i<variants.length; i++) {
                // A comma inside a title is encoded as "&#44;", so the split above keeps each
                // title whole. The item value stays the raw variant name.
                variantSelect.addItem(variantTitles[i].replace("&#44;", ","), variants[i]);
                // With duplicate names, the last matching index wins.
                if (variants[i].equals(selectedVariant)) selectedIndex = i;
            }
            variantSelect.setSelectedIndex(selectedIndex);
            Label hasVariantsIcon = new Label();
            hasVariantsIcon.setStyleName("editorIcon");
            hasVariantsIcon.addStyleName(HAS_VARIANTS_ICON_NAME);
            // The icon is added before the selector wrapper, which fixes their order in the bar.
            addButton(hasVariantsIcon);
            
            FlowPanel variantSelectorDiv = new FlowPanel();
            variantSelectorDiv.addStyleName(VARIANT_SELECTOR_CLASS_NAME);
            variantSelectorDiv.add(variantSelect);
            addButton(variantSelectorDiv);
        }
        // Runs after the variant controls have been added.
        super.createControls();
    }
}
