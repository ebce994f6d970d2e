/* Stand-in for the host CMS API (not the real host): the page editor sub-app: keeps the current detail location and loads its page. */
package info.magnolia.pages.app.editor;

import info.magnolia.cms.core.version.VersionManager;
import info.magnolia.cms.i18n.I18nContentSupport;
import info.magnolia.context.MgnlContext;
import info.magnolia.event.EventBus;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.jcr.util.PropertyUtil;
import info.magnolia.ui.actionbar.ActionbarPresenter;
import info.magnolia.ui.api.action.ActionExecutor;
import info.magnolia.ui.api.app.SubAppContext;
import info.magnolia.ui.api.availability.AvailabilityChecker;
import info.magnolia.ui.api.i18n.I18NAuthoringSupport;
import info.magnolia.ui.api.location.Location;
import info.magnolia.ui.contentapp.detail.DetailLocation;
import info.magnolia.ui.framework.app.BaseSubApp;
import info.magnolia.ui.vaadin.editor.pagebar.PageBarView;
import info.magnolia.ui.vaadin.integration.contentconnector.ContentConnector;
import info.magnolia.ui.vaadin.integration.contentconnector.JcrContentConnector;
import info.magnolia.ui.workbench.StatusBarView;

import javax.inject.Inject;
import javax.inject.Named;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

/**
 * Going to a location makes it current (also in the sub-app context), loads its page in the page editor and
 * shows the page's title (else its name) in the page bar.
 */
public class PagesEditorSubApp extends BaseSubApp<PagesEditorSubAppView> {

    private final PageEditorPresenter pageEditorPresenter;
    private final PageBarView pageBarView;
    private final ContentConnector contentConnector;
    private DetailLocation currentLocation;

    @Inject
    public PagesEditorSubApp(ActionExecutor actionExecutor, SubAppContext subAppContext, PagesEditorSubAppView view, @Named("admincentral") EventBus admincentralEventBus,
                             @Named("subapp") EventBus subAppEventBus, PageEditorPresenter pageEditorPresenter, ActionbarPresenter actionbarPresenter, PageBarView pageBarView,
                             I18NAuthoringSupport i18NAuthoringSupport, I18nContentSupport i18nContentSupport, VersionManager versionManager, SimpleTranslator i18n,
                             AvailabilityChecker availabilityChecker, ContentConnector contentConnector, StatusBarView statusBarView) {
        super(subAppContext, view);
        this.pageEditorPresenter = pageEditorPresenter;
        this.pageBarView = pageBarView;
        this.contentConnector = contentConnector;
    }

    @Override
    public PagesEditorSubAppView start(Location location) {
        PagesEditorSubAppView view = super.start(location);
        view.setPageBarView(pageBarView);
        view.setPageEditorView(pageEditorPresenter.start());
        doGoToLocation(DetailLocation.wrap(location));
        return view;
    }

    @Override
    public void locationChanged(Location location) {
        doGoToLocation(DetailLocation.wrap(location));
    }

    protected void updateNodePath(String path) {
        currentLocation.updateNodePath(path);
        getSubAppContext().setLocation(currentLocation);
    }

    protected void doGoToLocation(DetailLocation location) {
        currentLocation = location;
        getSubAppContext().setLocation(location);
        pageEditorPresenter.loadPageEditor(getWorkspace(), location.getNodePath());
        String caption = location.getNodePath();
        try {
            Node node = MgnlContext.getJCRSession(getWorkspace()).getNode(location.getNodePath());
            caption = PropertyUtil.getString(node, "title", node.getName());
        } catch (RepositoryException e) {
            // the path stays the caption
        }
        pageBarView.setPageName(caption, location.getNodePath());
    }

    @Override
    public DetailLocation getCurrentLocation() {
        return currentLocation;
    }

    /**
     * The content connector's workspace, "website" without a JCR content connector.
     */
    public String getWorkspace() {
        return contentConnector instanceof JcrContentConnector ? ((JcrContentConnector) contentConnector).getContentConnectorDefinition().getWorkspace() : "website";
    }
}
