/* Stand-in for the host CMS API (not the real host): the page editor sub-app: keeps the current detail location and loads its page. */
package info.magnolia.pages.app.editor;

import info.magnolia.cms.core.version.VersionManager;
import info.magnolia.cms.i18n.I18nContentSupport;
import info.magnolia.context.MgnlContext;
import info.magnolia.event.EventBus;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.jcr.util.PropertyUtil;
import info.magnolia.objectfactory.Components;
import info.magnolia.pages.app.editor.pagebar.PageBarPresenter;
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

import javax.jcr.Node;
import javax.jcr.RepositoryException;

public class PagesEditorSubApp extends BaseSubApp<PagesEditorSubAppView> {

    private final PageEditorPresenter pageEditorPresenter;
    private final PageBarView pageBarView;
    private final PageBarPresenter pageBarPresenter;
    private final ContentConnector contentConnector;
    private DetailLocation currentLocation;

    public PagesEditorSubApp(ActionExecutor actionExecutor, SubAppContext subAppContext, PagesEditorSubAppView view, EventBus admincentralEventBus,
                             EventBus subAppEventBus, PageEditorPresenter pageEditorPresenter, ActionbarPresenter actionbarPresenter, PageBarView pageBarView,
                             I18NAuthoringSupport i18NAuthoringSupport, I18nContentSupport i18nContentSupport, VersionManager versionManager, SimpleTranslator i18n,
                             AvailabilityChecker availabilityChecker, ContentConnector contentConnector, StatusBarView statusBarView) {
        // Only the page bar and page editor frame are wired up here; the action bar presenter,
        // status bar and the other arguments are ignored, whereas the host's page editor sub-app
        // also shows an action bar beside the page.
        super(subAppContext, view);
        this.pageEditorPresenter = pageEditorPresenter;
        this.pageBarView = pageBarView;
        this.pageBarPresenter = Components.newInstance(PageBarPresenter.class, pageBarView, subAppContext);
        this.contentConnector = contentConnector;
    }

    @Override
    public PagesEditorSubAppView start(Location location) {
        PagesEditorSubAppView view = super.start(location);
        view.setViews(pageBarView, pageEditorPresenter.start());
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

    /**
     * Makes the location current, loads its page and shows the page's title (else its name) through the page bar presenter (made by the component provider).
     */
    protected void doGoToLocation(DetailLocation location) {
        currentLocation = location;
        getSubAppContext().setLocation(location);
        String caption = location.getNodePath();
        try {
            Node node = MgnlContext.getJCRSession(getWorkspace()).getNode(caption);
            pageEditorPresenter.loadPageEditor(node);
            caption = PropertyUtil.getString(node, "title", node.getName());
        } catch (RepositoryException e) {
            // the previous page stays; the path is the caption
        }
        pageBarPresenter.setPageName(caption, location.getNodePath());
    }

    @Override
    public DetailLocation getCurrentLocation() {
        return currentLocation;
    }

    public String getWorkspace() {
        return ((JcrContentConnector) contentConnector).getContentConnectorDefinition().getWorkspace();
    }
}
