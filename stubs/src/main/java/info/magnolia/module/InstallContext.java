/* Stand-in for the host CMS API (not the real host): what install and update tasks work with. */
package info.magnolia.module;

import info.magnolia.context.MgnlContext;
import info.magnolia.repository.RepositoryConstants;
import info.magnolia.repository.RepositoryManager;

import java.util.ArrayList;
import java.util.List;

import javax.jcr.RepositoryException;
import javax.jcr.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sessions are the current context's, so tasks, queries and MgnlContext callers share them.
 */
public class InstallContext {

    private static final Logger log = LoggerFactory.getLogger(InstallContext.class);

    private final ModuleManager.Module currentModule;
    private final List<String> messages = new ArrayList<>();

    public InstallContext(ModuleManager.Module currentModule) {
        this.currentModule = currentModule;
    }

    public ModuleManager.Module getCurrentModule() {
        return currentModule;
    }

    public Session getJCRSession(String workspace) throws RepositoryException {
        return MgnlContext.getJCRSession(workspace);
    }

    public Session getConfigJCRSession() throws RepositoryException {
        return getJCRSession(RepositoryConstants.CONFIG);
    }

    public boolean isModuleRegistered(String moduleName) {
        return ModuleManager.getModule(moduleName) != null;
    }

    public void info(String message) {
        log.info(message);
        messages.add("INFO " + message);
    }

    public void warn(String message) {
        log.warn(message);
        messages.add("WARN " + message);
    }

    public void error(String message, Throwable cause) {
        log.error(message, cause);
        messages.add("ERROR " + message);
    }

    /**
     * Every message so far, each prefixed with its level (INFO, WARN, ERROR).
     */
    public List<String> getMessages() {
        return messages;
    }

    /**
     * Saves the pending changes of every workspace.
     */
    public void save() throws RepositoryException {
        for (String workspace : RepositoryManager.getWorkspaceNames()) {
            Session session = getJCRSession(workspace);
            if (session.hasPendingChanges()) {
                session.save();
            }
        }
    }
}
