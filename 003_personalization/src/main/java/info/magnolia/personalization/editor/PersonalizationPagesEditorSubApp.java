/*
 * Extends the pages editor so its page bar lists the edited page's original and its variants, and
 * navigates to the one picked. Each navigation, through doGoToLocation or updateNodePath, rebuilds
 * that list for the location and marks its path as current. The view reports picks back through
 * variantSelected, which navigates in turn. currentVariantPath is shared by both directions, so
 * the selector echoing the current path causes no second navigation.
 */
package info.magnolia.personalization.editor;

import info.magnolia.cms.core.version.VersionManager;
import info.magnolia.cms.i18n.I18nContentSupport;
import info.magnolia.context.MgnlContext;
import info.magnolia.event.EventBus;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.jcr.util.NodeUtil;
import info.magnolia.pages.app.editor.PageEditorPresenter;
import info.magnolia.pages.app.editor.PagesEditorSubApp;
import info.magnolia.pages.app.editor.PagesEditorSubAppView;
import info.magnolia.personalization.variant.VariantManager;
import info.magnolia.ui.actionbar.ActionbarPresenter;
import info.magnolia.ui.api.action.ActionExecutor;
import info.magnolia.ui.api.app.SubAppContext;
import info.magnolia.ui.api.availability.AvailabilityChecker;
import info.magnolia.ui.api.i18n.I18NAuthoringSupport;
import info.magnolia.ui.api.location.Location;
import info.magnolia.ui.contentapp.detail.DetailLocation;
import info.magnolia.ui.vaadin.editor.pagebar.PageBarView;
import info.magnolia.ui.vaadin.integration.contentconnector.ContentConnector;
import info.magnolia.ui.workbench.StatusBarView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Named;
import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersonalizationPagesEditorSubApp extends PagesEditorSubApp implements PersonalizationPageBarView.Listener {

    private static final Logger log = LoggerFactory.getLogger(PersonalizationPagesEditorSubApp.class);
    private final VariantManager variantManager;
    private final PersonalizationPageBarView pageBarView;
    /**
     * Path shown now; it is set before the view's value changes so echoes from the selector can be
     * told apart from real picks.
     */
    private String currentVariantPath;
    private SimpleTranslator i18n;

    public PersonalizationPagesEditorSubApp(ActionExecutor actionExecutor, SubAppContext subAppContext, PagesEditorSubAppView view, @Named("admincentral") EventBus admincentralEventBus,
                                            @Named("subapp") EventBus subAppEventBus, PageEditorPresenter pageEditorPresenter, ActionbarPresenter actionbarPresenter, PageBarView pageBarView,
                                            I18NAuthoringSupport i18NAuthoringSupport, I18nContentSupport i18nContentSupport, VersionManager versionManager, SimpleTranslator i18n,
                                            AvailabilityChecker availabilityChecker, ContentConnector contentConnector, StatusBarView statusBarView, VariantManager variantManager) {

        super(actionExecutor, subAppContext, view, admincentralEventBus, subAppEventBus, pageEditorPresenter, actionbarPresenter, pageBarView, i18NAuthoringSupport,
                i18nContentSupport, versionManager, i18n, availabilityChecker, contentConnector, statusBarView);
        // The injected page bar must implement PersonalizationPageBarView, or this cast throws
        // ClassCastException.
        this.pageBarView = (PersonalizationPageBarView) pageBarView;
        this.variantManager = variantManager;
        this.i18n = i18n;
    }

    @Override
    public PagesEditorSubAppView start(Location location) {
        final PagesEditorSubAppView view = super.start(location);
        // Registered after super.start returns; until then the view's selections are not
        // forwarded.
        pageBarView.setListener(this);
        return view;
    }

    @Override
    protected void updateNodePath(String path) {
        super.updateNodePath(path);
        updatePageBarAvailableVariants(getCurrentLocation());
    }

    @Override
    protected void doGoToLocation(DetailLocation location) {
        // The list and current path are refreshed before the base class navigates, so
        // currentVariantPath already matches the target when the selector echoes it.
        updatePageBarAvailableVariants(location);
        super.doGoToLocation(location);
    }

    private void updatePageBarAvailableVariants(DetailLocation location) {
        List<Node> variants = null;
        try {
            final Session session = MgnlContext.getJCRSession(getWorkspace());
            Node node = session.getNode(location.getNodePath());

            // For a variant, the list is built from its original, found through the identifier
            // stored in mgnl:variationOf, so every variant of one page shows the same list.
            if (NodeUtil.hasMixin(node, "mgnl:variant")) {
                String masterUuid = node.getProperty("mgnl:variationOf").getString();
                node = session.getNodeByIdentifier(masterUuid);
            }

            // A page without variants leaves the list null, which the view turns into a hidden
            // selector.
            if (variantManager.hasVariant(node)) {
                // Note, that returned variants do NOT contain the original page
                variants = NodeUtil.asList(variantManager.getAllVariants(node));
                // The original goes first so it heads the selector; this add needs a modifiable
                // list from NodeUtil.asList.
                variants.add(0, node);
            }
        } catch (RepositoryException e) {
            log.error("Unable to obtain variants for current page.", e);
        }
        pageBarView.setAvailableVariants(convertToVariantsMap(variants));
        // Setting the value can fire the view's listener, which calls variantSelected with this
        // same path, now the current one.
        currentVariantPath = location.getNodePath();
        pageBarView.setCurrentVariant(location.getNodePath());
    }

    @Override
    public void variantSelected(String variantPath) {
        // Ignores null and the current path; the latter breaks the loop where setCurrentVariant
        // fires this listener again. Example: current /a, user picks /b, currentVariantPath
        // becomes /b, doGoToLocation rebuilds the list and sets /b, and the echoed /b is ignored.
        if (variantPath != null && !variantPath.equals(currentVariantPath)) {
            currentVariantPath = variantPath;
            DetailLocation location = getCurrentLocation();
            location.updateNodePath(variantPath);
            doGoToLocation(location);
        }
    }

    /**
     * A variant is named by mgnl:variantTitle, falling back to its node name, and any other node
     * gets the translated original-page caption.
     */
    private Map<String, String> convertToVariantsMap(List<Node> nodes) {
        // The map is keyed by display name. Variants with equal titles, or a variant titled like
        // the original-page caption, keep only the last path. The list order is kept.
        Map<String, String> res = new LinkedHashMap<>();
        if (nodes != null) {
            for (Node node : nodes) {
                try {
                    String name;
                    if (variantManager.isVariant(node)) {
                        name = node.hasProperty("mgnl:variantTitle") ? node.getProperty("mgnl:variantTitle").getString() : node.getName();
                    } else {
                        name = i18n.translate("personalization-integration.originalPage");
                    }
                    String path = node.getPath();
                    res.put(name, path);
                } catch (RepositoryException e) {
                    log.error("Unable to obtain title or name / path from node [{}]", node, e);
                }
            }
        }
        return res;
    }

}
