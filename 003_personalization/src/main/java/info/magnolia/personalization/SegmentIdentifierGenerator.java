/*
 * Builds and splits identifiers of the form workspace:id, e.g. ("segments", "abc") gives
 * "segments:abc".
 */
package info.magnolia.personalization;

import org.apache.commons.lang3.StringUtils;

public final class SegmentIdentifierGenerator {
    private static final String WORKSPACE_ID_SEPARATOR = ":";

    private SegmentIdentifierGenerator() {
    }

    public static String generateIdentifier(String workspace, String id) {
        return workspace + WORKSPACE_ID_SEPARATOR + id;
    }

    public static String getWorkspace(String identifier) {
        // Splits at the first colon; without any colon, getWorkspace returns the whole string and
        // getId returns an empty string.
        return StringUtils.substringBefore(identifier, WORKSPACE_ID_SEPARATOR);
    }

    public static String getId(String identifier) {
        return StringUtils.substringAfter(identifier, WORKSPACE_ID_SEPARATOR);
    }


}
