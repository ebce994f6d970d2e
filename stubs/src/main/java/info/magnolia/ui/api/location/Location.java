/* Stand-in for the host CMS API (not the real host): where the user is: app type, app name, sub-app id and a parameter. */
package info.magnolia.ui.api.location;

import java.util.Objects;

public class Location {

    public static final String LOCATION_TYPE_APP = "app";

    private final String appType;
    private final String appName;
    private final String subAppId;
    private final String parameter;

    public Location(String appType, String appName, String subAppId, String parameter) {
        this.appType = appType;
        this.appName = appName;
        this.subAppId = subAppId;
        this.parameter = parameter == null ? "" : parameter;
    }

    public String getAppType() {
        return appType;
    }

    public String getAppName() {
        return appName;
    }

    public String getSubAppId() {
        return subAppId;
    }

    public String getParameter() {
        return parameter;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Location && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return Objects.hash(toString());
    }

    /**
     * appType:appName:subAppId;parameter
     */
    @Override
    public String toString() {
        String parameter = getParameter();
        return appType + ":" + appName + ":" + subAppId + (parameter.isEmpty() ? "" : ";" + parameter);
    }
}
