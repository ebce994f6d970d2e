/* Stand-in for the host CMS API (not the real host): the page editor: shows the page of a node in a frame. */
package info.magnolia.pages.app.editor;

import info.magnolia.link.LinkUtil;
import info.magnolia.ui.api.view.View;
import info.magnolia.ui.framework.overlay.ViewAdapter;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

import com.vaadin.server.ExternalResource;
import com.vaadin.ui.BrowserFrame;

public class PageEditorPresenter {

    private final BrowserFrame frame = new BrowserFrame();
    private String nodePath;

    public View start() {
        return new ViewAdapter(frame);
    }

    public void loadPageEditor(Node node) throws RepositoryException {
        frame.setSource(new ExternalResource(LinkUtil.createAbsoluteLink(node)));
        nodePath = node.getPath();
    }

    public String getNodePath() {
        return nodePath;
    }
}
