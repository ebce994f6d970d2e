/*
 * Contract between the presenter and its view: the presenter adds fields and the persona switcher
 * and clears them, and the view reports its add-parameter and choose-page clicks through Listener.
 */
package info.magnolia.personalization.preview.ui.parameters;

import com.vaadin.ui.Component;

import info.magnolia.personalization.preview.ui.field.personaswitcher.PersonaSwitcher;
import info.magnolia.ui.api.view.View;

/**
 * View of {@link PreviewParametersPresenter}.
 */
public interface PreviewParametersView extends View {

    void addField(Component field);

    void setPersonaSwitcher(PersonaSwitcher personaSwitcher);

    void setListener(Listener listener);

    void clear();

    public interface Listener {

        void addPreviewParameter();

        void chooseNewPageForPreview();

    }
}
