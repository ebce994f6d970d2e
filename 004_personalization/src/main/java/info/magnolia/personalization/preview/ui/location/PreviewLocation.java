/*
 * Location of the preview sub-app whose parameter is split at the first "?": the part before goes
 * to DetailLocation, the part after is a query of name=value pairs. Decoded pairs whose name
 * starts with the module's preview prefix become additional parameters, which callers read and may
 * replace as a whole. All other pairs are kept as they came and are written back by getParameter,
 * so rebuilding the parameter keeps them.
 */
package info.magnolia.personalization.preview.ui.location;

import info.magnolia.objectfactory.Components;
import info.magnolia.personalization.PreviewAppModule;
import info.magnolia.ui.api.location.Location;
import info.magnolia.ui.contentapp.detail.DetailLocation;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * A {@link DetailLocation} that also carries the preview parameters. Its parameter is
 * "nodePath:viewType[:version]" followed by "?name=value&amp;..." (names and values URL-encoded).
 * Only the names with the preview prefix are preview parameters; others (such as source=variant)
 * stay in the location's parameter.
 */
public class PreviewLocation extends DetailLocation {

    private static final String SEPARATOR = "?";

    /**
     * Not final because updateAdditionalParameters swaps in a new map; both maps keep insertion
     * order, so the rebuilt query keeps a stable order.
     */
    private Map<String, String> additionalParameters = new LinkedHashMap<>();
    private final Map<String, String> otherParameters = new LinkedHashMap<>();

    public PreviewLocation(String appName, String subAppId, String parameter) {
        // substringBefore returns the whole string when there is no "?", so a plain
        // "nodePath:viewType" works too.
        super(appName, subAppId, StringUtils.substringBefore(parameter, SEPARATOR));
        // The prefix comes from the PreviewAppModule component, so that component must be
        // available when a location is constructed.
        String prefix = Components.getComponent(PreviewAppModule.class).getPreviewParameterPrefix();
        // split drops empty tokens, so no query gives no pairs and "a=1&&b=2" gives two; a pair
        // without "=" gets the value "" and a repeated name keeps its last value. With a prefix of
        // "p-", "/home:edit?p-persona=%2Fa&source=variant" gives additional {p-persona=/a} and
        // other {source=variant}.
        for (String pair : StringUtils.split(StringUtils.substringAfter(parameter, SEPARATOR), '&')) {
            String name = decode(StringUtils.substringBefore(pair, "="));
            (name.startsWith(prefix) ? additionalParameters : otherParameters).put(name, decode(StringUtils.substringAfter(pair, "=")));
        }
    }

    /**
     * The location itself if it is a PreviewLocation, else a PreviewLocation parsed from its parameter.
     */
    public static PreviewLocation wrap(Location location) {
        if (location instanceof PreviewLocation) {
            return (PreviewLocation) location;
        }
        return new PreviewLocation(location.getAppName(), location.getSubAppId(), location.getParameter());
    }

    public boolean hasAdditionalParameters() {
        return !additionalParameters.isEmpty();
    }

    public Map<String, String> getAdditionalParameters() {
        return additionalParameters;
    }

    /**
     * Replaces all additional parameters.
     */
    public void updateAdditionalParameters(Map<String, String> parameters) {
        additionalParameters = new LinkedHashMap<>(parameters);
    }

    @Override
    public String getParameter() {
        // Others are written first, then additional ones; an additional name equal to an other
        // name overwrites its value but keeps its place. Example: "/home:edit" with
        // {source=variant} and {p-persona=/a b} gives
        // "/home:edit?source=variant&p-persona=%2Fa+b".
        StringBuilder parameter = new StringBuilder(super.getParameter());
        String separator = SEPARATOR;
        Map<String, String> parameters = new LinkedHashMap<>(otherParameters);
        parameters.putAll(additionalParameters);
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            parameter.append(separator).append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            separator = "&";
        }
        return parameter.toString();
    }

    private static String encode(String text) {
        // A null value is written as an empty string instead of failing in URLEncoder.
        return URLEncoder.encode(StringUtils.defaultString(text), StandardCharsets.UTF_8);
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}
