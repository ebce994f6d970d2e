/* Stand-in for the host CMS API (not the real host): a configured renderable (template, area, ...), a plain bean. */
package info.magnolia.rendering.template;

public class RenderableDefinition {

    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
