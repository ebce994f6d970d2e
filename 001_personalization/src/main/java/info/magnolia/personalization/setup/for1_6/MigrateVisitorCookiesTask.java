package info.magnolia.personalization.setup.for1_6;

import info.magnolia.module.InstallContext;
import info.magnolia.module.delta.AbstractRepositoryTask;
import info.magnolia.module.delta.TaskExecutionException;
import info.magnolia.personalization.visitor.Visitor;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

/**
 * Renames the visitor filter's cookie configurations from the old visitor flag names (new, registered, loggedIn; the
 * 1.4.3 update adds "new") to the {@link Visitor.Status} each one marks (NEW, RETURNING, LOGGED_IN), the values voters
 * and personas hold since 1.4.3. Nothing happens without visitorCookies; a cookie whose status name is taken already
 * keeps its old name, with a warning.
 */
public class MigrateVisitorCookiesTask extends AbstractRepositoryTask {

    static final String VISITOR_COOKIES_PATH = "/server/filters/visitor/visitorCookies";

    private static final Map<String, Visitor.Status> STATUS_BY_OLD_NAME = new LinkedHashMap<>();

    static {
        STATUS_BY_OLD_NAME.put("new", Visitor.Status.NEW);
        STATUS_BY_OLD_NAME.put("registered", Visitor.Status.RETURNING);
        STATUS_BY_OLD_NAME.put("loggedIn", Visitor.Status.LOGGED_IN);
    }

    public MigrateVisitorCookiesTask() {
        super("Migrate visitor cookies", "Names the visitor filter's cookies after the visitor status they mark.");
    }

    @Override
    protected void doExecute(InstallContext installContext) throws RepositoryException, TaskExecutionException {
        Session session = installContext.getConfigJCRSession();
        if (!session.nodeExists(VISITOR_COOKIES_PATH)) {
            return;
        }
        Node visitorCookies = session.getNode(VISITOR_COOKIES_PATH);
        for (Map.Entry<String, Visitor.Status> entry : STATUS_BY_OLD_NAME.entrySet()) {
            String oldName = entry.getKey();
            String newName = entry.getValue().name();
            if (!visitorCookies.hasNode(oldName)) {
                continue;
            }
            if (visitorCookies.hasNode(newName)) {
                installContext.warn(String.format("Visitor cookie '%s' exists already, '%s' is not migrated.", newName, oldName));
                continue;
            }
            session.move(VISITOR_COOKIES_PATH + "/" + oldName, VISITOR_COOKIES_PATH + "/" + newName);
        }
    }
}
