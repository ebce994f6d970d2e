/* Stand-in for the host CMS API (not the real host): configuration of an editor's action area: presenter class and which actions are secondary. */
package info.magnolia.ui.dialog.actionarea.definition;

import java.util.ArrayList;
import java.util.List;

public class EditorActionAreaDefinition {

    private Class<?> presenterClass;
    private List<String> secondaryActions = new ArrayList<>();

    public Class<?> getPresenterClass() {
        return presenterClass;
    }

    public void setPresenterClass(Class<?> presenterClass) {
        this.presenterClass = presenterClass;
    }

    public List<String> getSecondaryActions() {
        return secondaryActions;
    }

    public void setSecondaryActions(List<String> secondaryActions) {
        this.secondaryActions = secondaryActions;
    }
}
