/*
 * Fixed-width panel view: inside the panel come the persona switcher, a vertical container of
 * trait fields and a "+" button, with a page-chooser button after the panel. Both buttons call the
 * listener directly, so setListener must run before any click.
 */
package info.magnolia.personalization.preview.ui.parameters;

import com.vaadin.annotations.StyleSheet;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.Panel;
import com.vaadin.v7.ui.VerticalLayout;

import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.personalization.preview.ui.field.personaswitcher.PersonaSwitcher;

import java.io.Serializable;

import javax.inject.Inject;

/**
 * Default Implementation of {@link PreviewParametersView}.
 */
@StyleSheet("vaadin://preview_panel.css")
public class PreviewParametersViewImpl extends CssLayout implements PreviewParametersView {

    public static final String CHOOSE_PAGE_LABEL = "personalization-preview-app.choose-page.label";
    /**
     * Holds only the trait fields, so clear can empty it without touching the buttons.
     */
    private final VerticalLayout fieldContainer = new VerticalLayout();
    private Panel panel = new Panel();
    private CssLayout traitLayout = new CssLayout();
    private PreviewParametersView.Listener listener;
    private SimpleTranslator translator;
    /**
     * Kept so clear can remove the switcher, which sits in traitLayout rather than fieldContainer.
     */
    private PersonaSwitcher personaSwitcher;

    @Inject
    public PreviewParametersViewImpl(final SimpleTranslator translator) {
        this.translator = translator;
        panel.setContent(traitLayout);
        panel.setSizeFull();

        setWidth("270px");
        addStyleName("preview-parameters");

        traitLayout.setWidth("100%");
        traitLayout.addComponent(fieldContainer);
        fieldContainer.setWidth("100%");
        fieldContainer.addStyleName("field-container");
        fieldContainer.setMargin(true);
        // The button disables itself on click to block repeated clicks, and the handler re-enables
        // it once the listener call returns.
        Button addPreviewParameterButton = new Button("+", (Button.ClickListener & Serializable) event -> {
                listener.addPreviewParameter();
                event.getButton().setEnabled(true);
        });
        addPreviewParameterButton.setDisableOnClick(true);
        addPreviewParameterButton.setPrimaryStyleName("preview-parameters-add-button");

        traitLayout.addComponent(addPreviewParameterButton);
        addComponent(panel);
        addPageChooserButton();
    }

    private void addPageChooserButton() {
        // The caption is looked up through the translator using CHOOSE_PAGE_LABEL as the key.
        Button choosePageButton = new Button(translator.translate(CHOOSE_PAGE_LABEL), (Button.ClickListener & Serializable) event -> {
            listener.chooseNewPageForPreview();
            event.getButton().setEnabled(true);
        });
        // Same disable-then-re-enable pattern as the "+" button.
        choosePageButton.setDisableOnClick(true);
        choosePageButton.addStyleName("choose-page-button");
        choosePageButton.addStyleName("commit");
        addComponent(choosePageButton);
    }


    @Override
    public Component asVaadinComponent() {
        return this;
    }

    @Override
    public void addField(Component field) {
        // Forces full width whatever width the field already had.
        field.setWidth("100%");
        fieldContainer.addComponent(field);
    }

    @Override
    public void setPersonaSwitcher(final PersonaSwitcher personaSwitcher) {
        this.personaSwitcher = personaSwitcher;
        // Inserted first so the switcher sits above the field container and the "+" button.
        traitLayout.addComponentAsFirst(personaSwitcher);
    }

    @Override
    public void setListener(PreviewParametersView.Listener listener) {
        this.listener = listener;
    }

    /**
     * Removes the switcher and all trait fields but keeps both buttons, ready for the presenter to
     * refill.
     */
    @Override
    public void clear() {
        if (personaSwitcher != null) {
            traitLayout.removeComponent(personaSwitcher);
        }

        fieldContainer.removeAllComponents();
    }

}
