/* Stand-in for the host CMS API (not the real host): a location whose parameter is nodePath[:viewType[:version]]. */
package info.magnolia.ui.contentapp.detail;

import info.magnolia.ui.api.location.Location;

import org.apache.commons.lang3.StringUtils;

public class DetailLocation extends Location {

    private String nodePath;
    private DetailView.ViewType viewType;
    private final String version;

    /**
     * An empty node path is the root "/"; the view type is EDIT unless it is "view".
     */
    public DetailLocation(String appName, String subAppId, String parameter) {
        super("app", appName, subAppId, parameter);
        String[] parts = parameter.split(":", 3);
        nodePath = StringUtils.defaultIfEmpty(parts[0], "/");
        viewType = parts.length > 1 && parts[1].equalsIgnoreCase("view") ? DetailView.ViewType.VIEW : DetailView.ViewType.EDIT;
        version = parts.length > 2 ? StringUtils.trimToNull(parts[2]) : null;
    }

    public static DetailLocation wrap(Location location) {
        if (location instanceof DetailLocation) {
            return (DetailLocation) location;
        }
        return new DetailLocation(location.getAppName(), location.getSubAppId(), location.getParameter());
    }

    public String getNodePath() {
        return nodePath;
    }

    public void updateNodePath(String nodePath) {
        this.nodePath = nodePath;
    }

    public DetailView.ViewType getViewType() {
        return viewType;
    }

    public void setViewType(DetailView.ViewType viewType) {
        this.viewType = viewType;
    }

    public String getVersion() {
        return version;
    }

    public boolean hasVersion() {
        return version != null;
    }

    @Override
    public String getParameter() {
        return nodePath + ":" + viewType.name().toLowerCase() + (version == null ? "" : ":" + version);
    }
}
