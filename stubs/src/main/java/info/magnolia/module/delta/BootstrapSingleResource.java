/* Stand-in for the host CMS API (not the real host): imports one bootstrap file. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.jcr.ImportUUIDBehavior;
import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.jackrabbit.commons.JcrUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

// "config.server.filters.x.xml" replaces config:/server/filters/x (missing parents are made as mgnl:content).
public class BootstrapSingleResource extends AbstractRepositoryTask {

    private static final String SV = "http://www.jcp.org/jcr/sv/1.0";

    final String resource;

    public BootstrapSingleResource(String name, String description, String resource) {
        super(name, description);
        this.resource = resource;
    }

    @Override
    protected void doExecute(InstallContext installContext) throws RepositoryException, TaskExecutionException {
        bootstrap(installContext, resource, null);
    }

    static void bootstrap(InstallContext installContext, String resource, String itemPath) throws TaskExecutionException {
        try (InputStream in = BootstrapSingleResource.class.getResourceAsStream(resource)) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element element = factory.newDocumentBuilder().parse(in).getDocumentElement();
            String[] parts = resource.substring(resource.lastIndexOf('/') + 1).split("\\.");
            List<String> parentPath = new ArrayList<>(List.of(parts).subList(1, parts.length - 2));
            if (itemPath != null) {
                NamedNodeMap rootAttributes = element.getAttributes();
                String[] names = itemPath.replaceFirst("^/", "").split("/");
                for (int i = 1; i < names.length; i++) {
                    parentPath.add(element.getAttributeNS(SV, "name"));
                    element = child(element, names[i]);
                }
                for (int i = 0; i < rootAttributes.getLength(); i++) {
                    Attr attr = (Attr) rootAttributes.item(i);
                    if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(attr.getNamespaceURI())) {
                        element.setAttributeNS(attr.getNamespaceURI(), attr.getName(), attr.getValue());
                    }
                }
            }
            Session session = installContext.getJCRSession(parts[0]);
            Node parent = session.getRootNode();
            for (String name : parentPath) {
                parent = JcrUtils.getOrAddNode(parent, name, "mgnl:content");
            }
            String name = element.getAttributeNS(SV, "name");
            if (parent.hasNode(name)) {
                parent.getNode(name).remove();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(element), new StreamResult(out));
            // Nodes with a clashing UUID are removed on import in this stub, unlike the library's
            // BootstrapSingleResource, whose default IMPORT_UUID_COLLISION_THROW fails the import
            // on such a clash.
            session.importXML(parent.getPath(), new ByteArrayInputStream(out.toByteArray()), ImportUUIDBehavior.IMPORT_UUID_COLLISION_REMOVE_EXISTING);
        } catch (Exception e) {
            throw new TaskExecutionException("Cannot bootstrap " + resource, e);
        }
    }

    private static Element child(Element element, String name) {
        for (org.w3c.dom.Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element e && name.equals(e.getAttributeNS(SV, "name")) && "node".equals(e.getLocalName())) {
                return e;
            }
        }
        throw new IllegalArgumentException("No item " + name);
    }
}
