/* Stand-in for the host CMS API (not the real host): renders an editor's actions as buttons that fire them on the listener. */
package info.magnolia.ui.dialog.actionarea;

import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.ui.api.action.ActionDefinition;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.dialog.actionarea.definition.EditorActionAreaDefinition;
import info.magnolia.ui.dialog.actionarea.renderer.ActionRenderer;
import info.magnolia.ui.dialog.actionarea.view.EditorActionAreaView;
import info.magnolia.ui.framework.overlay.ViewAdapter;

import javax.inject.Inject;

import com.vaadin.ui.Button;

public class EditorActionAreaPresenterImpl {

    private final EditorActionAreaView view;

    @Inject
    public EditorActionAreaPresenterImpl(EditorActionAreaView view, ComponentProvider componentProvider) {
        this.view = view;
    }

    public EditorActionAreaView start(Iterable<ActionDefinition> actions, EditorActionAreaDefinition definition, ActionListener listener, UiContext uiContext) {
        ActionRenderer renderer = (action, actionListener) -> new ViewAdapter(new Button(action.getLabel() != null ? action.getLabel() : action.getName(),
                event -> actionListener.onActionFired(action.getName())));
        for (ActionDefinition action : actions) {
            if (definition != null && definition.getSecondaryActions().contains(action.getName())) {
                view.addSecondaryAction(renderer.start(action, listener), action.getName());
            } else {
                view.addPrimaryAction(renderer.start(action, listener), action.getName());
            }
        }
        return view;
    }

    public EditorActionAreaView getView() {
        return view;
    }
}
