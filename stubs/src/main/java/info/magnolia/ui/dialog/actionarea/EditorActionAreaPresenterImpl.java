/* Stand-in for the host CMS API (not the real host): the action area of an editor; dialogs here have no configured actions to render. */
package info.magnolia.ui.dialog.actionarea;

import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.ui.api.action.ActionDefinition;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.dialog.actionarea.definition.EditorActionAreaDefinition;
import info.magnolia.ui.dialog.actionarea.view.EditorActionAreaView;

import javax.inject.Inject;

public class EditorActionAreaPresenterImpl {

    private final EditorActionAreaView view;

    @Inject
    public EditorActionAreaPresenterImpl(EditorActionAreaView view, ComponentProvider componentProvider) {
        this.view = view;
    }

    public EditorActionAreaView start(Iterable<ActionDefinition> actions, EditorActionAreaDefinition definition, ActionListener listener, UiContext uiContext) {
        return view;
    }
}
