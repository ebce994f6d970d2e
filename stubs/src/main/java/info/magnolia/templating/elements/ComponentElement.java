/* Stand-in for the host CMS API (not the real host): renders a component inside its page editor comment. */
package info.magnolia.templating.elements;

import info.magnolia.cms.beans.config.ServerConfiguration;
import info.magnolia.context.WebContext;
import info.magnolia.i18nsystem.I18nizer;
import info.magnolia.registry.RegistrationException;
import info.magnolia.rendering.context.RenderingContext;
import info.magnolia.rendering.engine.RenderException;
import info.magnolia.rendering.engine.RenderingEngine;
import info.magnolia.rendering.template.TemplateDefinition;
import info.magnolia.rendering.template.assignment.TemplateDefinitionAssignment;

import java.io.IOException;

import javax.inject.Inject;
import javax.jcr.Node;

/** The comment's attributes: content="workspace:path" and, when the template is registered, dialog and label (its translated title). */
public class ComponentElement extends AbstractContentTemplatingElement {

    private final RenderingEngine renderingEngine;
    private final TemplateDefinitionAssignment templateDefinitionAssignment;
    private final I18nizer i18nizer;

    @Inject
    public ComponentElement(ServerConfiguration server, RenderingContext renderingContext, RenderingEngine renderingEngine, TemplateDefinitionAssignment templateDefinitionAssignment, I18nizer i18nizer, WebContext webContext) {
        super(server, renderingContext);
        this.renderingEngine = renderingEngine;
        this.templateDefinitionAssignment = templateDefinitionAssignment;
        this.i18nizer = i18nizer;
    }

    @Override
    public void begin(Appendable out) throws IOException, RenderException {
        Node content = getContent();
        if (renderComments()) {
            out.append("<!-- cms:component");
            setPageEditorAttributes(new MarkupHelper(out), content);
            out.append(" -->\n");
        }
        renderingEngine.render(content, () -> out);
    }

    @Override
    public void end(Appendable out) throws IOException {
        if (renderComments()) {
            out.append("<!-- /cms:component -->\n");
        }
    }

    /**
     * Only the content, dialog and label attributes are written here; the host's component comment
     * carries further attributes as well.
     */
    protected void setPageEditorAttributes(MarkupHelper helper, Node node) throws IOException, RenderException {
        helper.attribute("content", getNodePath(node));
        try {
            TemplateDefinition definition = i18nizer.decorate(templateDefinitionAssignment.getAssignedTemplateDefinition(node));
            helper.attribute("dialog", definition.getDialog());
            helper.attribute("label", definition.getTitle());
        } catch (RegistrationException e) {
            // no registered template: no dialog, no label
        }
    }
}
