/* Stand-in for the host CMS API (not the real host): a workflow task carrying its content as a map. */
package info.magnolia.task;

import java.util.Map;

public class Task {

    private Map<String, Object> content;

    public Map<String, Object> getContent() {
        return content;
    }

    public void setContent(Map<String, Object> content) {
        this.content = content;
    }
}
