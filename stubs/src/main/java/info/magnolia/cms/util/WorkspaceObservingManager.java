/* Stand-in for the host CMS API (not the real host): reloads on start and after each saved change below a path. */
package info.magnolia.cms.util;

import info.magnolia.context.Context;
import info.magnolia.context.MgnlContext;
import info.magnolia.context.SimpleContext;

import java.util.concurrent.atomic.AtomicInteger;

import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.observation.Event;
import javax.jcr.observation.EventListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * start() calls reload() and registers a JCR observation listener on the workspace; each saved
 * change below the path (or only at it when not deep) triggers one reload() per save.
 * <p>
 * The repository delivers events asynchronously: reload() runs on its event thread, in a context
 * of its own (admin sessions), shortly after save() returns. Callers that need the new state wait
 * for it, e.g. by polling {@link #getReloadCount()}. The node types are kept for subclasses;
 * every change below the path triggers a reload, whatever the node's type.
 */
public abstract class WorkspaceObservingManager {

    private static final Logger log = LoggerFactory.getLogger(WorkspaceObservingManager.class);

    private static final int EVENT_TYPES = Event.NODE_ADDED | Event.NODE_REMOVED | Event.NODE_MOVED
            | Event.PROPERTY_ADDED | Event.PROPERTY_CHANGED | Event.PROPERTY_REMOVED;

    private final String workspace;
    private final String path;
    private final boolean deep;
    private final String[] nodeTypes;
    private final AtomicInteger reloadCount = new AtomicInteger();
    private final Object reloadLock = new Object();
    private Session session;
    private EventListener listener;

    protected WorkspaceObservingManager(String workspace, String path, boolean deep, String... nodeTypes) {
        this.workspace = workspace;
        this.path = path;
        this.deep = deep;
        this.nodeTypes = nodeTypes;
    }

    protected abstract void reload() throws RepositoryException;

    public synchronized void start() {
        stop();
        // the event thread gets a context of its own, so it shares no session with other threads
        final Context eventContext = new SimpleContext();
        try {
            doReload();
            session = eventContext.getJCRSession(workspace);
            listener = events -> {
                MgnlContext.setInstance(eventContext);
                doReload();
            };
            session.getWorkspace().getObservationManager().addEventListener(listener, EVENT_TYPES, path, deep, null, null, false);
        } catch (RepositoryException e) {
            log.error("Cannot observe workspace {} at {}", workspace, path, e);
        }
    }

    public synchronized void stop() {
        if (listener != null) {
            try {
                session.getWorkspace().getObservationManager().removeEventListener(listener);
            } catch (RepositoryException e) {
                log.warn("Cannot stop observing workspace {}", workspace, e);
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
                log.error("Reload of {} failed", getClass().getName(), e);
            } finally {
                reloadCount.incrementAndGet();
            }
        }
    }

    /**
     * How many reloads have finished (failed ones included); grows by one per saved change.
     */
    public int getReloadCount() {
        return reloadCount.get();
    }

    public String getWorkspace() {
        return workspace;
    }

    public String getPath() {
        return path;
    }

    public String[] getNodeTypes() {
        return nodeTypes;
    }
}
