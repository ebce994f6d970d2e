/*
 * Shows a page preview in a full-size overlay whose iframe loads a URL built from a preview
 * location: node path, optional version and preview parameters. Edits in the parameters presenter
 * arrive as PreviewChangedEvent and become URL parameters, while page changes and iframe
 * navigation change the node path. goToLocation reloads the iframe and records the location only
 * when the built URL differs from the last one. The app stops on the close button or when
 * admincentral moves to another app while the overlay is open. Stopping closes the overlay and
 * removes that handler, so start must have run before stop.
 */
package info.magnolia.personalization.preview.ui;

import com.vaadin.ui.CssLayout;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.util.PropertysetItem;

import info.magnolia.context.MgnlContext;
import info.magnolia.event.EventBus;
import info.magnolia.event.HandlerRegistration;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.jcr.predicate.NodeTypePredicate;
import info.magnolia.jcr.util.NodeUtil;
import info.magnolia.link.LinkUtil;
import info.magnolia.objectfactory.Components;
import info.magnolia.personalization.preview.parameter.service.PreviewParameterConverterService;
import info.magnolia.personalization.preview.ui.component.IFrameNavigationTracker;
import info.magnolia.personalization.preview.ui.event.PreviewChangedEvent;
import info.magnolia.personalization.preview.ui.event.PreviewPageChangedEvent;
import info.magnolia.personalization.preview.ui.location.PreviewLocation;
import info.magnolia.personalization.preview.ui.parameters.PreviewParametersPresenter;
import info.magnolia.ui.api.app.AppController;
import info.magnolia.ui.api.app.SubAppContext;
import info.magnolia.ui.api.location.Location;
import info.magnolia.ui.api.location.LocationChangedEvent;
import info.magnolia.ui.api.overlay.OverlayCloser;
import info.magnolia.ui.api.shell.Shell;
import info.magnolia.ui.api.view.View;
import info.magnolia.ui.contentapp.detail.DetailView;
import info.magnolia.ui.framework.app.BaseSubApp;
import info.magnolia.ui.framework.overlay.ViewAdapter;
import info.magnolia.ui.vaadin.integration.contentconnector.ContentConnector;
import info.magnolia.ui.vaadin.integration.contentconnector.JcrContentConnector;
import info.magnolia.ui.vaadin.overlay.MessageStyleTypeEnum;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PagePreviewSubApp extends BaseSubApp<View> implements PreviewSubApp {

    private static final Logger log = LoggerFactory.getLogger(PagePreviewSubApp.class);
    /**
     * getUri appends this parameter as true to each preview URL, and PreviewTraitCollector reads a
     * context attribute of the same name to switch trait storage.
     */
    public static final String MGNL_PREVIEW_AS_VISITOR_PARAMETER_NAME = "mgnlPreviewAsVisitor";

    private final PreviewParameterConverterService previewParameterConverterService;
    private final PreviewParametersPresenter parametersPresenter;
    private final AppController appController;

    private final PreviewSubAppView view;
    private final Shell shell;
    private EventBus adminCentralEventBus;
    private final EventBus subAppEventBus;
    private final String workspace;
    private PropertysetItem previewItem;
    /**
     * Last URL given to the iframe; it is null at first, so the first goToLocation always loads.
     */
    private String currentUrl = null;
    /**
     * Set while the overlay is open, between start and onSubAppStop; the location handler checks
     * it to decide whether to stop the app.
     */
    private OverlayCloser overlayHandle;
    private HandlerRegistration locationHandlerRegistration;
    private final SimpleTranslator i18n;

    public PagePreviewSubApp(Shell shell, SubAppContext subAppContext, PreviewSubAppView view, @Named("admincentral") EventBus adminCentralEventBus, @Named("subapp") EventBus subAppEventBus, ContentConnector contentConnector,
                             PreviewParameterConverterService previewParameterConverterService,
                             PreviewParametersPresenter parametersPresenter, AppController appController) {
        // When no translator is injected, this constructor fetches one from Components.
        this(shell, subAppContext, view, adminCentralEventBus, subAppEventBus, contentConnector, previewParameterConverterService, parametersPresenter, appController, Components.getComponent(SimpleTranslator.class));
    }

    @Inject
    public PagePreviewSubApp(Shell shell, SubAppContext subAppContext, PreviewSubAppView view, @Named("admincentral") EventBus adminCentralEventBus, @Named("subapp") EventBus subAppEventBus, ContentConnector contentConnector,
                             PreviewParameterConverterService previewParameterConverterService,
                             PreviewParametersPresenter parametersPresenter, AppController appController, SimpleTranslator i18n) {
        super(subAppContext, view);
        this.shell = shell;
        this.adminCentralEventBus = adminCentralEventBus;
        this.subAppEventBus = subAppEventBus;
        this.view = view;
        this.previewParameterConverterService = previewParameterConverterService;
        this.parametersPresenter = parametersPresenter;
        this.appController = appController;
        // The content connector must be a JcrContentConnector, or this cast throws. Every node
        // lookup in this class uses the workspace it names.
        this.workspace = ((JcrContentConnector) contentConnector).getContentConnectorDefinition().getWorkspace();
        this.i18n = i18n;

        previewItem = new PropertysetItem();

        // Both sub-app bus handlers are registered at construction, so they are in place before
        // start runs.
        this.subAppEventBus.addHandler(PreviewChangedEvent.class, new PreviewChangedEvent.Handler() {
            @Override
            public void onPreviewChanged(PreviewChangedEvent event) {
                previewParameterChanged(event.getItem());
            }
        });

        this.subAppEventBus.addHandler(PreviewPageChangedEvent.class, new PreviewPageChangedEvent.Handler() {
            @Override
            public void onPreviewPageChanged(PreviewPageChangedEvent event) {
                // update preview's app location
                final PreviewLocation previewLocation = PreviewLocation.wrap(getCurrentLocation());
                // Only the node path is replaced; the version and preview parameters of the
                // current location are kept.
                previewLocation.updateNodePath(event.getPath());
                goToLocation(previewLocation);
            }
        });
    }

    @Override
    public View start(Location location) {
        super.start(location);
        PreviewLocation previewLocation = PreviewLocation.wrap(location);


        // The parameters presenter is started here and its view embedded in the preview view.
        view.setPreviewParameters(parametersPresenter.start());
        view.asVaadinComponent().setSizeFull();

        // Iframe navigation only records the new location and does not call goToLocation, so
        // currentUrl and the iframe URL stay as they were.
        view.setNavigationListener(new IFrameNavigationTracker.Listener() {
            @Override
            public void onNavigation(final String path) {
                PreviewLocation previewLocation = PreviewLocation.wrap(getCurrentLocation());
                updateNodePath(previewLocation, path);
                previewLocation.setViewType(DetailView.ViewType.VIEW);
                getAppContext().updateSubAppLocation(getSubAppContext(), previewLocation);
            }

            private void updateNodePath(PreviewLocation location, String path) {
                try {
                    // The path arrives as text, so the literal string "null" is rejected here.
                    if ("null".equals(path)) {
                        log.error("Cannot update node path since path parameter is null");
                        return;
                    }
                    Node node = MgnlContext.getJCRSession(workspace).getNode(path);
                    // a variant lives two levels below its original node
                    if (NodeUtil.hasMixin(node, "mgnl:variant")) {
                        node = node.getParent().getParent();
                    }
                    // For a variant, the original page's path is stored, so the location never
                    // points at a variant node.
                    location.updateNodePath(node.getPath());
                } catch (RepositoryException e) {
                    log.error("Cannot set original node for location: '{}'", location, e);
                }
            }
        });

        // The registration is kept so onSubAppStop can remove it, because this handler lives on
        // the shared admincentral bus.
        locationHandlerRegistration = adminCentralEventBus.addHandler(LocationChangedEvent.class, new LocationChangedEvent.Handler() {
            @Override
            public void onLocationChanged(LocationChangedEvent event) {
                String appName = event.getNewLocation().getAppName();
                boolean isPreviewApp = getAppContext().getName().equals(appName);
                // Moving to another app, say from this preview to a pages app, stops the whole
                // preview app. While overlayHandle is still null during start, the handler does
                // nothing.
                if (!isPreviewApp && overlayHandle != null) {
                    appController.stopApp(getAppContext().getAppDescriptor().getName());
                }
            }
        });

        view.setListener(new PreviewSubAppView.Listener() {
            @Override
            public void onClose() {
                appController.stopApp(getAppContext().getAppDescriptor().getName());
            }
        });

        // The URL and the form are set before the overlay opens; overlayHandle is still null at
        // this point.
        updateFromLocation(previewLocation);
        overlayHandle = shell.openOverlay(view);

        // Notify the user if the location parameter indicates the source is a variant
        if (location.getParameter().contains("source=variant")) {
            String msg = i18n.translate("personalization-preview-app.notification.sourceIsVariant");
            shell.openNotification(MessageStyleTypeEnum.INFO, true, msg);
        }

        // The preview itself is shown in an overlay, so an empty view is returned to the framework
        return new ViewAdapter(new CssLayout());
    }

    @Override
    public void previewParameterChanged(Item item) {
        PreviewLocation previewLocation = getCurrentLocation();

        // The item's values are converted to prefixed request parameters and put into the
        // location; goToLocation then reloads the iframe only if the URL changed.
        previewLocation.updateAdditionalParameters(previewParameterConverterService.getPreviewParametersFromItem(item));
        log.debug("Received PreviewChangedEvent, location: {}", previewLocation.toString());

        goToLocation(previewLocation);
    }

    @Override
    public void locationChanged(Location location) {
        // The incoming location is reapplied in full, including a rebuild of the parameter form.
        updateFromLocation(PreviewLocation.wrap(location));
    }

    private void updateFromLocation(PreviewLocation location) {
        // If the page node path is the root "/", default to the first page available
        if ("/".equals(location.getNodePath())) {
            try {
                Node rootNode = MgnlContext.getJCRSession(workspace).getRootNode();
                Node firstNode = NodeUtil.getNodes(rootNode, new NodeTypePredicate("mgnl:page")).iterator().next();

                location.updateNodePath(firstNode.getPath());
            } catch (RepositoryException e) {
                log.error("Error getting first child node of root", e);
            }
        }

        // The page loads first. The form item is then rebuilt from the same parameters, and a
        // location without parameters gets an empty item, which clears the form.
        goToLocation(location);

        if (location.hasAdditionalParameters()) {
            previewItem = (PropertysetItem) previewParameterConverterService.getItemFromPreviewParameters(location.getAdditionalParameters());
        } else {
            previewItem = new PropertysetItem();
        }
        parametersPresenter.setItemDataSource(previewItem);
    }

    @Override
    public PreviewLocation getCurrentLocation() {
        // A fresh wrapper is built on each call, so changes to it reach the app only through
        // goToLocation or updateSubAppLocation.
        return PreviewLocation.wrap(super.getCurrentLocation());
    }

    private void goToLocation(PreviewLocation previewLocation) {
        String url = getUri(previewLocation);
        // An equal URL means nothing visible changed, so the iframe is not reloaded and the
        // location is not pushed again.
        if (!url.equals(this.currentUrl)) {
            this.currentUrl = url;
            view.setUrl(currentUrl);
            getAppContext().updateSubAppLocation(getSubAppContext(), previewLocation);
        }
    }

    private String getUri(PreviewLocation location) {
        String path = location.getNodePath();
        try {
            Node node = MgnlContext.getJCRSession(workspace).getNode(path);

            // Parameters are appended in a fixed order: mgnlVersion when a non-blank version is
            // set, then each preview parameter, then mgnlPreviewAsVisitor=true. A location with
            // version 1.2 and one preview parameter therefore gains three parameters.
            String uri = LinkUtil.createAbsoluteLink(node);
            StringBuffer sb = new StringBuffer(uri);

            // Add additional parameters
            if (location.hasVersion() && StringUtils.isNotBlank(location.getVersion())) {
                LinkUtil.addParameter(sb, "mgnlVersion", location.getVersion());
            }
            if (!location.getAdditionalParameters().isEmpty()) {
                for (Map.Entry<String, String> entry : location.getAdditionalParameters().entrySet()) {
                    log.debug("Adding to uri: {}={}", entry.getKey(), entry.getValue());
                    LinkUtil.addParameter(sb, entry.getKey(), entry.getValue());
                }
            }

            LinkUtil.addParameter(sb, MGNL_PREVIEW_AS_VISITOR_PARAMETER_NAME, Boolean.TRUE.toString());

            uri = sb.toString();

            log.debug("Uri: {}", uri);
            return uri;
        } catch (RepositoryException e) {
            log.error("Error setting page editor parameter", e);
        }
        // On a repository error, for example an unknown path, this returns the empty string, and
        // goToLocation hands it to the iframe like any other URL.
        return "";
    }

    @Override
    protected void onSubAppStop() {
        super.onSubAppStop();
        // start must have run first, because both overlayHandle and locationHandlerRegistration
        // are set there.
        overlayHandle.close();
        overlayHandle = null;
        locationHandlerRegistration.removeHandler();
    }
}
