/*
 * Dialog action that completes a choose dialog only for a selected node of the segment node type.
 * The constructor keeps the first selected item, and execute resolves it to a JCR node through the
 * injected context. A segment node, when the definition asks for success, is passed to the
 * callback and the dialog closes. A non-segment node leaves the dialog open and unchanged, while a
 * non-JCR item or no selection cancels and closes it.
 */
package info.magnolia.personalization.segmentation.app;

import info.magnolia.context.Context;
import info.magnolia.personalization.SegmentationAppModule;
import info.magnolia.ui.api.action.ActionExecutionException;
import info.magnolia.ui.api.app.ChooseDialogCallback;
import info.magnolia.ui.dialog.choosedialog.ChooseDialogPresenter;
import info.magnolia.ui.dialog.choosedialog.action.ChooseDialogAction;
import info.magnolia.ui.dialog.choosedialog.action.ChooseDialogActionDefinition;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeItemId;

import java.util.Set;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

/**
 * Choose dialog action that only accepts segment nodes.
 */
public class SegmentationChooseDialogAction extends ChooseDialogAction {
    private ChooseDialogPresenter presenter;
    private ChooseDialogCallback callback;
    private Context ctx;
    private Object item;

    public SegmentationChooseDialogAction(ChooseDialogPresenter presenter, ChooseDialogActionDefinition definition, ChooseDialogCallback callback, Set<Object> selected, Context ctx) {
        super(presenter, definition, callback, selected);
        this.presenter = presenter;
        this.callback = callback;
        this.ctx = ctx;
        // Only the first element of the selection is used; a null or empty selection leaves item
        // null, which execute treats as a cancel.
        this.item = selected != null && !selected.isEmpty() ? selected.iterator().next() : null;
    }

    public SegmentationChooseDialogAction(ChooseDialogPresenter presenter, ChooseDialogActionDefinition definition, ChooseDialogCallback callback, Context ctx) {
        // Without a selection, item is null and execute always takes the cancel branch.
        this(presenter, definition, callback, null, ctx);
    }

    @Override
    public void execute() throws ActionExecutionException {
        if (item instanceof JcrNodeItemId) {
            try {
                JcrNodeItemId itemId = (JcrNodeItemId)item;
                Session session = ctx.getJCRSession(itemId.getWorkspace());
                Node node = session.getNodeByIdentifier(itemId.getUuid());
                // Both conditions must hold; a folder or other node type, or a definition with
                // call success off, returns without calling back or closing, so the user can pick
                // again.
                if (getDefinition().isCallSuccess() && SegmentationAppModule.SEGMENTS_NODETYPE.equals(node.getPrimaryNodeType().getName())) {
                    callback.onItemChosen(getDefinition().getSuccessActionName(), item);
                    presenter.closeDialog();
                }
            } catch (RepositoryException e) {
                // A missing node or a session failure surfaces as an ActionExecutionException
                // instead of closing the dialog.
                throw new ActionExecutionException(e);
            }

        } else {
            // The null case lands here as well, because instanceof is false for null.
            callback.onCancel();
            presenter.closeDialog();
        }

    }
}
