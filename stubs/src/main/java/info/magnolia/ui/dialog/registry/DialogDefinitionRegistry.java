/* Stand-in for the host CMS API (not the real host): form dialog definitions by id (module:name), registered in code. */
package info.magnolia.ui.dialog.registry;

import info.magnolia.ui.dialog.definition.FormDialogDefinition;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Singleton;

@Singleton
public class DialogDefinitionRegistry {

    private final Map<String, FormDialogDefinition> definitions = new ConcurrentHashMap<>();

    public void register(String dialogId, FormDialogDefinition definition) {
        definitions.put(dialogId, definition);
    }

    /**
     * The definition registered under the id, or null.
     */
    public FormDialogDefinition getDialogDefinition(String dialogId) {
        return dialogId == null ? null : definitions.get(dialogId);
    }
}
