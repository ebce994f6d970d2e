/*
 * Converts between a stored segment identifier and a readable segment name for a form field, going
 * through the segments workspace in both directions. convertToPresentation finds the node for an
 * identifier and builds "prefix + parent names + ' - ' + label". convertToModel turns such a name,
 * or a plain path, back into a node path, then into the node's identifier. Each name that
 * convertToPresentation produces is cached against its identifier, so a name shown earlier is
 * mapped back without a repository lookup.
 */
package info.magnolia.personalization.converter;

import com.vaadin.v7.data.util.converter.Converter;

import info.magnolia.context.MgnlContext;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.personalization.SegmentIdentifierGenerator;
import info.magnolia.personalization.SegmentationAppModule;
import info.magnolia.ui.form.field.converter.IdentifierToPathConverter;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;
import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts path to segment name and vice versa.
 */
public class IdentifierToSegmentNameConverter implements IdentifierToPathConverter {

    private static final Logger log = LoggerFactory.getLogger(IdentifierToSegmentNameConverter.class);
    private static final String SEGMENT_NAME_DELIMITER = " - ";
    private static final String SEGMENT_NAME_PREFIX = "segmentation.converter.prefix";

    private SimpleTranslator i18n;
    /**
     * Maps each displayed name to the identifier it was built from; it is filled only by
     * convertToPresentation and kept for the converter's lifetime.
     */
    private Map<String, String> cache;
    private String workspaceName = SegmentationAppModule.SEGMENTS_WORKSPACE;

    @Inject
    public IdentifierToSegmentNameConverter(SimpleTranslator i18n) {
        this.i18n = i18n;
        this.cache = new HashMap<String, String>();
    }

    @Override
    public String convertToModel(String value, Class<? extends String> targetType, Locale locale) throws Converter.ConversionException {

        String res = null;

        // Blank input yields null, so an empty field stores no identifier.
        if (StringUtils.isBlank(value)) {
            return res;
        }

        if (cache.containsKey(value)) {
            return cache.get(value);
        }

        // A leading slash means the value is already a node path and is used unchanged.
        if (StringUtils.startsWith(value, "/")) {
            res = value;
        } else if (StringUtils.contains(value, i18n.translate(SEGMENT_NAME_PREFIX))) {
            value = StringUtils.replace(value, i18n.translate(SEGMENT_NAME_PREFIX), "");
            value = StringUtils.replace(value, SEGMENT_NAME_DELIMITER, "/");
            res = "/" + value;
        }

        // When the input matched neither form, res stays null, skips the lookup and is passed as
        // it is to generateIdentifier.
        if (StringUtils.isNotBlank(res)) {
            try {
                Session session = MgnlContext.getJCRSession(workspaceName);
                // Looks the path up as a node name path, so a missing node raises a
                // RepositoryException that is rethrown as a ConversionException.
                res = session.getNode(res).getIdentifier();
            } catch (RepositoryException e) {
                throw new Converter.ConversionException("Unable to convert identifier to JCR UUID.", e);
            }
        }

        // Pairs the workspace with the node's JCR identifier in the same form that the observing
        // manager uses when it registers segments.
        return SegmentIdentifierGenerator.generateIdentifier(workspaceName, res);
    }

    @Override
    public String convertToPresentation(String identifier, Class<? extends String> targetType, Locale locale) throws Converter.ConversionException {

        String res = "";

        final String id = SegmentIdentifierGenerator.getId(identifier);

        if (StringUtils.isBlank(id)) {
            return res;
        }

        try {
            Session session = MgnlContext.getJCRSession(getWorkspaceName());
            Node node = session.getNodeByIdentifier(id);

            // A top-level segment shows only its label, with no parent part.
            if (node.getDepth() == 1) {
                res = node.getProperty(SegmentationAppModule.SEGMENT_LABEL_PROPERTY).getString();
            } else {
                // For "/visitors/returning" the leading slash is dropped, the last step cut off
                // and slashes replaced, leaving "visitors"; the label of the node itself is then
                // appended after " - ".
                res = StringUtils.replace(StringUtils.substringBeforeLast(StringUtils.substring(node.getPath(), 1), "/"), "/", SEGMENT_NAME_DELIMITER);
                res += SEGMENT_NAME_DELIMITER + node.getProperty(SegmentationAppModule.SEGMENT_LABEL_PROPERTY).getString();
            }

            res = i18n.translate(SEGMENT_NAME_PREFIX) + res;

            // The key is the final name including the prefix, which is the same string that
            // convertToModel receives back from the field.
            cache.put(res, identifier);

        } catch (RepositoryException e) {
            // Lookup failures are logged rather than thrown, and whatever res holds at that point
            // is returned.
            log.error("Unable to convert path to segment name.", e);
        }

        return res;
    }

    public void setWorkspaceName(String workspaceName) {
        this.workspaceName = workspaceName;
    }

    public String getWorkspaceName() {
        return workspaceName;
    }
}
