/* Stand-in for the host CMS API (not the real host): a location whose parameter is nodePath[:viewType[:version]]. */
package info.magnolia.ui.contentapp.detail;

import info.magnolia.ui.api.location.Location;

import org.apache.commons.lang3.StringUtils;

public class DetailLocation extends Location {

    private String nodePath;
    private DetailView.ViewType viewType;
    private String version;

    /**
     * Parses the parameter; an empty node path is the root "/", a missing or unknown view type is EDIT.
     */
    public DetailLocation(String appName, String subAppId, String parameter) {
        super(LOCATION_TYPE_APP, appName, subAppId, parameter);
        String[] parts = StringUtils.defaultString(parameter).split(":", 3);
        nodePath = StringUtils.defaultIfEmpty(parts[0], "/");
        DetailView.ViewType type = parts.length > 1 ? DetailView.ViewType.fromString(parts[1]) : null;
        viewType = type == null ? DetailView.ViewType.EDIT : type;
        version = parts.length > 2 ? StringUtils.trimToNull(parts[2]) : null;
    }

    public DetailLocation(String appName, String subAppId, DetailView.ViewType viewType, String nodePath, String version) {
        this(appName, subAppId, nodePath + ":" + viewType.getText() + (version == null ? "" : ":" + version));
    }

    /**
     * The location itself if it is a DetailLocation, else a DetailLocation parsed from its parameter.
     */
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
        this.nodePath = StringUtils.defaultIfEmpty(nodePath, "/");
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
        return nodePath + ":" + viewType.getText() + (version == null ? "" : ":" + version);
    }
}
