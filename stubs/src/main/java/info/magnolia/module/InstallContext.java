/* Stand-in for the host CMS API (not the real host): what install and update tasks work with. */
package info.magnolia.module;

import info.magnolia.context.MgnlContext;
import info.magnolia.repository.RepositoryManager;

import java.util.ArrayList;
import java.util.List;

import javax.jcr.RepositoryException;
import javax.jcr.Session;

public class InstallContext {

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
        return getJCRSession("config");
    }

    public void info(String message) {
        messages.add("INFO " + message);
    }

    public void warn(String message) {
        messages.add("WARN " + message);
    }

    /**
     * This stub keeps only the message and drops the cause, whereas the Magnolia install context
     * also records the exception passed with the error.
     */
    public void error(String message, Throwable cause) {
        messages.add("ERROR " + message);
    }

    public List<String> getMessages() {
        return messages;
    }

    public void save() throws RepositoryException {
        for (String workspace : RepositoryManager.getWorkspaceNames()) {
            getJCRSession(workspace).save();
        }
    }
}
