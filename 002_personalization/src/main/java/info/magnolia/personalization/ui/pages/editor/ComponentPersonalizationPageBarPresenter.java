/*
 * Shows a has-variants icon in the page bar whenever the opened page contains personalized
 * components. The constructor builds one Label wrapped in a View. Each setPageName call then loads
 * the page node from the "website" workspace and checks its descendants through
 * PersonalizedDescendantsVisitor and the VariantManager. Depending on the result, the same icon is
 * either added to the view or removed from it.
 */
package info.magnolia.personalization.ui.pages.editor;

import com.vaadin.ui.Component;
import com.vaadin.v7.ui.Label;

import info.magnolia.context.Context;
import info.magnolia.pages.app.editor.extension.ExtensionFactory;
import info.magnolia.pages.app.editor.pagebar.PageBarPresenter;
import info.magnolia.personalization.variant.PersonalizedDescendantsVisitor;
import info.magnolia.personalization.variant.VariantManager;
import info.magnolia.ui.api.app.SubAppContext;
import info.magnolia.ui.api.view.View;

import javax.inject.Inject;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Page bar presenter which shows an icon when the opened page contains personalized components.
 */
public class ComponentPersonalizationPageBarPresenter extends PageBarPresenter {
    private static final Logger log = LoggerFactory.getLogger(ComponentPersonalizationPageBarPresenter.class);

    /**
     * CSS style name put on the icon label; package-private so other classes in this package can
     * refer to it.
     */
    static final String HAS_VARIANTS_ICON_NAME = "icon-has-variants";

    private View icon;
    private final ComponentPersonalizationPageBarView view;
    private final VariantManager variantManager;
    private final Context context;


    @Inject
    public ComponentPersonalizationPageBarPresenter(ComponentPersonalizationPageBarView view, SubAppContext subAppContext, ExtensionFactory extensionFactory, VariantManager variantManager, Context context) {
        super(view, subAppContext, extensionFactory);

        this.view = view;
        this.variantManager = variantManager;
        this.context = context;

        Label icon = new Label();
        icon.setSizeUndefined();
        icon.addStyleName(HAS_VARIANTS_ICON_NAME);
        this.icon = new View() {
            @Override
            public Component asVaadinComponent() {
                return icon;
            }
        };
    }

    @Override
    public void setPageName(String caption, String nodePath) {
        super.setPageName(caption, nodePath);
        try {
            // The page path is always looked up in the "website" workspace, whatever page was
            // opened.
            final Node node = context.getJCRSession("website").getNode(nodePath);
            if (PersonalizedDescendantsVisitor.hasPersonalizedDescendants(variantManager, node)) {
                view.addPageBarComponent(icon);
            } else {
                view.removePageBarComponent(icon.asVaadinComponent());
            }
        } catch (RepositoryException e) {
            // Repository errors are logged only. The page name set by the super call stays, and
            // the icon keeps its previous state.
            log.error(e.getMessage(), e);
        }
    }
}
