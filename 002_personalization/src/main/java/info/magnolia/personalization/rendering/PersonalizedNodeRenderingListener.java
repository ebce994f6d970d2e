/*
 * Hooks into rendering to decorate personalized components while editing and to drop hidden
 * originals otherwise. shouldInclude tells the AbstractInjectionListener superclass which nodes
 * get its decoration. before always lets the superclass run first and may then replace its return
 * code with SKIP. Both methods read the mgnlPreview request parameter from the current WebContext
 * on every call, so the provider must yield a web context whenever rendering reaches this
 * listener.
 */
package info.magnolia.personalization.rendering;

import info.magnolia.context.WebContext;
import info.magnolia.personalization.variant.VariantManager;
import info.magnolia.rendering.engine.OutputProvider;
import info.magnolia.rendering.listeners.AbstractInjectionListener;
import info.magnolia.rendering.listeners.AbstractRenderingListener;
import info.magnolia.rendering.template.RenderableDefinition;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

/**
* {@link info.magnolia.rendering.listeners.RenderingListener}.
*/
public class PersonalizedNodeRenderingListener extends AbstractInjectionListener {

    private final VariantManager variantManager;
    /**
     * A provider is held instead of a context so that each call reads the request being rendered
     * at that moment.
     */
    private final Provider<WebContext> contextProvider;

    @Inject
    public PersonalizedNodeRenderingListener(VariantManager variantManager, Provider<WebContext> contextProvider) {
        this.variantManager = variantManager;
        this.contextProvider = contextProvider;
    }

    @Override
    protected boolean shouldInclude(Node node, RenderableDefinition renderableDefinition) throws RepositoryException {
        // preview mode, do not wrap content
        final boolean editMode = Boolean.FALSE.toString().equals(contextProvider.get().getParameter("mgnlPreview"));
        // Edit mode holds only when mgnlPreview is exactly "false"; a missing parameter or "true"
        // counts as preview. Pages are never included, and a component qualifies when it has
        // variants or is itself a variant.
        return editMode && !"mgnl:page".equals(node.getPrimaryNodeType().getName()) && (variantManager.hasVariant(node) || variantManager.isVariant(node));
    }

    @Override
    public AbstractRenderingListener.RenderingListenerReturnCode before(Node node, RenderableDefinition definition, Map<String, Object> contextObjects, OutputProvider out) throws RepositoryException {
        final AbstractRenderingListener.RenderingListenerReturnCode returnCode = super.before(node, definition, contextObjects, out);
        // AbstractInjectionListener puts decoration around once it has bee matched by the `shouldInclude` method
        // here we check whether there is a variant and  based on `getHideOriginal` either paint the original or not
        final boolean editMode = Boolean.FALSE.toString().equals(contextProvider.get().getParameter("mgnlPreview"));
        // Outside edit mode, an original with variants whose mgnl:hideOriginal is true is skipped.
        // Example: mgnlPreview=true, hasVariant true, hideOriginal true gives SKIP; with
        // hideOriginal false or absent, the superclass code is returned.
        return !editMode && variantManager.hasVariant(node) && node.hasProperty("mgnl:hideOriginal") && node.getProperty("mgnl:hideOriginal").getBoolean() ? AbstractRenderingListener.RenderingListenerReturnCode.SKIP : returnCode;
    }
}
