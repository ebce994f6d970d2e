/* Stand-in for the host CMS API (not the real host): reloads on start and after each saved change below a path. */
package info.magnolia.cms.util;

import info.magnolia.context.Context;
import info.magnolia.context.MgnlContext;
import info.magnolia.context.SimpleContext;
import info.magnolia.jcr.RuntimeRepositoryException;

import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.observation.EventListener;

import static javax.jcr.observation.Event.*;

/**
 * Events come asynchronously: reload() runs on the repository's event thread, in a context of its own,
 * shortly after save() returns. Every change below the path triggers a reload, whatever the node type.
 */
public abstract class WorkspaceObservingManager {

    private final String workspace;
    private final String path;
    private final boolean deep;
    private final Object reloadLock = new Object();
    private Session session;
    private EventListener listener;

    protected WorkspaceObservingManager(String workspace, String path, boolean deep, String... nodeTypes) {
        this.workspace = workspace;
        this.path = path;
        this.deep = deep;
    }

    protected abstract void reload() throws RepositoryException;

    public synchronized void start() {
        stop();
        Context eventContext = new SimpleContext();
        doReload();
        try {
            session = eventContext.getJCRSession(workspace);
            listener = events -> {
                MgnlContext.setInstance(eventContext);
                doReload();
            };
            int types = NODE_ADDED | NODE_REMOVED | NODE_MOVED | PROPERTY_ADDED | PROPERTY_CHANGED | PROPERTY_REMOVED;
            session.getWorkspace().getObservationManager().addEventListener(listener, types, path, deep, null, null, false);
        } catch (RepositoryException e) {
            throw new RuntimeRepositoryException(e);
        }
    }

    public synchronized void stop() {
        if (listener != null) {
            try {
                session.getWorkspace().getObservationManager().removeEventListener(listener);
            } catch (RepositoryException e) {
                // the repository may be gone already
            }
            session.logout();
            listener = null;
        }
    }

    private void doReload() {
        // not under the start/stop lock: removing a listener waits for its running reload
        synchronized (reloadLock) {
            try {
                reload();
            } catch (RepositoryException | RuntimeException e) {
                // a failed reload keeps the previous state
            }
        }
    }

    public String getWorkspace() {
        return workspace;
    }
}
