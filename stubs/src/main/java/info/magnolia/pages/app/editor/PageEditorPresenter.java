/* Stand-in for the host CMS API (not the real host): the page editor: shows the page of a node in a frame. */
package info.magnolia.pages.app.editor;

import info.magnolia.context.MgnlContext;
import info.magnolia.link.LinkUtil;
import info.magnolia.ui.api.view.View;
import info.magnolia.ui.framework.overlay.ViewAdapter;

import javax.jcr.RepositoryException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.vaadin.server.ExternalResource;
import com.vaadin.ui.BrowserFrame;

public class PageEditorPresenter {

    private static final Logger log = LoggerFactory.getLogger(PageEditorPresenter.class);

    private final BrowserFrame frame = new BrowserFrame();
    private String nodePath;

    public View start() {
        return new ViewAdapter(frame);
    }

    /**
     * Loads the page of the node; an unreadable node is logged and keeps the previous page.
     */
    public void loadPageEditor(String workspace, String nodePath) {
        try {
            frame.setSource(new ExternalResource(LinkUtil.createAbsoluteLink(MgnlContext.getJCRSession(workspace).getNode(nodePath))));
            this.nodePath = nodePath;
        } catch (RepositoryException e) {
            log.error("Cannot load page {} of {}", nodePath, workspace, e);
        }
    }

    /**
     * The path of the page loaded last.
     */
    public String getNodePath() {
        return nodePath;
    }
}
