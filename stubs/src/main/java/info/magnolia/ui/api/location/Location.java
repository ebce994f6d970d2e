/* Stand-in for the host CMS API (not the real host): where the user is: app type, app name, sub-app id and a parameter. */
package info.magnolia.ui.api.location;

public class Location {

    private final String appType;
    private final String appName;
    private final String subAppId;
    private final String parameter;

    public Location(String appType, String appName, String subAppId, String parameter) {
        this.appType = appType;
        this.appName = appName;
        this.subAppId = subAppId;
        this.parameter = parameter;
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
    public String toString() {
        return appType + ":" + appName + ":" + subAppId + ";" + getParameter();
    }
}
