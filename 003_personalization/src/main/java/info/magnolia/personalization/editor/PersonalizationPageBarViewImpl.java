/*
 * Vaadin page bar with a hidden combo box of variants. Its items are variant paths, captioned with
 * display names, and each selection is passed to the registered listener as a path.
 */
package info.magnolia.personalization.editor;

import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.ComboBox;

import info.magnolia.ui.vaadin.editor.pagebar.PageBarViewImpl;

import java.util.Map;

public class PersonalizationPageBarViewImpl extends PageBarViewImpl implements PersonalizationPageBarView {
    private ComboBox variantsSelector;
    private Listener listener;


    public PersonalizationPageBarViewImpl() {
        variantsSelector = new ComboBox();
        construct();
    }

    /**
     * Empty selection and typed text are disabled so the user can only pick a listed path. The
     * value change listener also fires on programmatic setValue calls, and does nothing until
     * setListener has been called.
     */
    private void construct() {
        variantsSelector.setVisible(false);
        variantsSelector.setSizeUndefined();
        variantsSelector.setImmediate(true);
        variantsSelector.setNullSelectionAllowed(false);
        variantsSelector.setTextInputAllowed(false);
        variantsSelector.addValueChangeListener(new Property.ValueChangeListener() {
            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                if (listener != null) {
                    listener.variantSelected((String)event.getProperty().getValue());
                }
            }
        });

        getLayout().addComponent(variantsSelector);
    }

    @Override
    public void setAvailableVariants(Map<String, String> variants) {
        // A null or empty map only hides the selector, and its previous items stay in place.
        if (variants == null || variants.isEmpty()) {
            variantsSelector.setVisible(false);
            return;
        }
        variantsSelector.removeAllItems();
        // Each map key becomes the caption and its value the item id, so setValue and the listener
        // both work with paths; the map's iteration order sets the list order.
        for (Map.Entry<String, String> variant : variants.entrySet()) {
            variantsSelector.addItem(variant.getValue());
            variantsSelector.setItemCaption(variant.getValue(), variant.getKey());
        }
        variantsSelector.setVisible(true);
    }

    @Override
    public void setCurrentVariant(String variantPath) {
        // A null path leaves the current selection unchanged.
        if (variantPath != null) {
            variantsSelector.setValue(variantPath);
        }
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

}
