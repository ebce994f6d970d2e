package info.magnolia.personalization;

/**
 * Preview App module.
 */
public class PreviewAppModule {

    /**
     * Name of the request parameter holding the persona path.
     */
    private String personaParameterName = "persona";

    /**
     * Request parameter prefix, indicating it's a preview parameter.
     * It is meant to avoid conflict with other real-grown parameters.
     */
    private String previewParameterPrefix = "preview";

    public String getPreviewParameterPrefix() {
        return previewParameterPrefix;
    }

    /**
     * Changing the prefix changes which request parameter names PreviewFilter reads, because it
     * looks up every trait and the persona by PreviewUtil's prefixed name.
     */
    public void setPreviewParameterPrefix(String previewParameterPrefix) {
        this.previewParameterPrefix = previewParameterPrefix;
    }

    public String getPersonaParameterName() {
        return personaParameterName;
    }

    /**
     * PreviewFilter reads the persona path only under the prefixed form of this name.
     */
    public void setPersonaParameterName(String personaParameterName) {
        this.personaParameterName = personaParameterName;
    }
}
