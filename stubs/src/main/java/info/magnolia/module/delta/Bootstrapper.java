/* Stand-in for the host CMS API (not the real host): imports system-view XML files named workspace.path.to.node.xml. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.jcr.ImportUUIDBehavior;
import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * "config.server.filters.x.xml" goes to workspace config below /server/filters (created with mgnl:content
 * nodes if missing); a node of the same name there is replaced.
 */
public final class Bootstrapper {

    private static final String SV = "http://www.jcp.org/jcr/sv/1.0";
    private static final String XMLNS = "http://www.w3.org/2000/xmlns/";

    private Bootstrapper() {
    }

    public static String workspace(String resource) {
        return parts(resource)[0];
    }

    /**
     * Path of the file's root node in its workspace.
     */
    public static String targetPath(String resource) {
        String[] parts = parts(resource);
        return "/" + String.join("/", java.util.Arrays.copyOfRange(parts, 1, parts.length));
    }

    /**
     * Imports the whole file (itemPath null) or only the item at itemPath inside it; itemPath starts with
     * the file's root node name, e.g. "/visitor/visitorCookies/new" in config.server.filters.visitor.xml.
     */
    public static void bootstrap(InstallContext installContext, String resource, String itemPath) throws RepositoryException, TaskExecutionException {
        Element element;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try (InputStream in = (loader != null ? loader : Bootstrapper.class.getClassLoader()).getResourceAsStream(resource.replaceAll("^/+", ""))) {
            if (in == null) {
                throw new TaskExecutionException("No bootstrap file " + resource);
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            element = factory.newDocumentBuilder().parse(in).getDocumentElement();
        } catch (TaskExecutionException e) {
            throw e;
        } catch (Exception e) {
            throw new TaskExecutionException("Cannot read bootstrap file " + resource, e);
        }
        String target = targetPath(resource);
        String parentPath = target.substring(0, target.lastIndexOf('/'));
        if (itemPath != null) {
            Element root = element;
            String[] names = itemPath.replaceAll("^/+|/+$", "").split("/");
            if (!names[0].equals(element.getAttributeNS(SV, "name"))) {
                throw new TaskExecutionException("No item " + itemPath + " in " + resource);
            }
            for (int i = 1; i < names.length; i++) {
                parentPath += "/" + element.getAttributeNS(SV, "name");
                element = child(element, names[i]);
                if (element == null) {
                    throw new TaskExecutionException("No item " + itemPath + " in " + resource);
                }
            }
            NamedNodeMap attributes = root.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                Attr attr = (Attr) attributes.item(i);
                if (XMLNS.equals(attr.getNamespaceURI())) {
                    element.setAttributeNS(XMLNS, attr.getName(), attr.getValue());
                }
            }
        }
        Session session = installContext.getJCRSession(workspace(resource));
        Node parent = createPath(session, parentPath.isEmpty() ? "/" : parentPath);
        String name = element.getAttributeNS(SV, "name");
        if (parent.hasNode(name)) {
            parent.getNode(name).remove();
        }
        try {
            session.importXML(parent.getPath(), new ByteArrayInputStream(serialize(element)), ImportUUIDBehavior.IMPORT_UUID_COLLISION_REMOVE_EXISTING);
        } catch (java.io.IOException e) {
            throw new TaskExecutionException("Cannot import " + resource, e);
        }
    }

    private static Element child(Element element, String name) {
        for (org.w3c.dom.Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && "node".equals(child.getLocalName()) && name.equals(((Element) child).getAttributeNS(SV, "name"))) {
                return (Element) child;
            }
        }
        return null;
    }

    private static Node createPath(Session session, String path) throws RepositoryException {
        Node node = session.getRootNode();
        for (String name : path.split("/")) {
            if (!name.isEmpty()) {
                node = node.hasNode(name) ? node.getNode(name) : node.addNode(name, "mgnl:content");
            }
        }
        return node;
    }

    private static byte[] serialize(Element element) throws TaskExecutionException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(element), new StreamResult(out));
            return out.toByteArray();
        } catch (Exception e) {
            throw new TaskExecutionException("Cannot serialize bootstrap item", e);
        }
    }

    private static String[] parts(String resource) {
        String file = resource.substring(resource.lastIndexOf('/') + 1).replaceAll("\\.xml$", "");
        return file.split("\\.");
    }
}
