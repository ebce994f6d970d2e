/* Stand-in for the host CMS API (not the real host): configuration of a form dialog: fields, actions, action area, presenter class. */
package info.magnolia.ui.dialog.definition;

import info.magnolia.ui.api.action.ActionDefinition;
import info.magnolia.ui.dialog.actionarea.definition.EditorActionAreaDefinition;
import info.magnolia.ui.form.field.definition.FieldDefinition;

import java.util.ArrayList;
import java.util.List;

public class FormDialogDefinition {

    private List<FieldDefinition> fields = new ArrayList<>();
    private List<ActionDefinition> actions = new ArrayList<>();
    private EditorActionAreaDefinition actionArea = new EditorActionAreaDefinition();
    private Class<?> presenterClass;

    public List<FieldDefinition> getFields() {
        return fields;
    }

    public void setFields(List<FieldDefinition> fields) {
        this.fields = fields;
    }

    public List<ActionDefinition> getActions() {
        return actions;
    }

    public void setActions(List<ActionDefinition> actions) {
        this.actions = actions;
    }

    public EditorActionAreaDefinition getActionArea() {
        return actionArea;
    }

    public void setActionArea(EditorActionAreaDefinition actionArea) {
        this.actionArea = actionArea;
    }

    public Class<?> getPresenterClass() {
        return presenterClass;
    }

    public void setPresenterClass(Class<?> presenterClass) {
        this.presenterClass = presenterClass;
    }
}
