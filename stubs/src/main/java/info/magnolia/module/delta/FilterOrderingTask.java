/* Stand-in for the host CMS API (not the real host): places a filter of /server/filters after the filters it needs. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

/**
 * A filter already behind all the named ones stays where it is; otherwise it moves right after the last
 * of them. Named filters that do not exist are skipped with a warning.
 */
public class FilterOrderingTask extends AbstractRepositoryTask {

    private static final String FILTERS = "/server/filters";

    private final String filterName;
    private final String[] requiredFiltersBefore;

    public FilterOrderingTask(String filterName, String[] requiredFiltersBefore) {
        super("Order filter " + filterName, "Places the " + filterName + " filter after " + Arrays.toString(requiredFiltersBefore));
        this.filterName = filterName;
        this.requiredFiltersBefore = requiredFiltersBefore;
    }

    @Override
    protected void doExecute(InstallContext installContext) throws RepositoryException, TaskExecutionException {
        Session session = installContext.getConfigJCRSession();
        if (!session.nodeExists(FILTERS + "/" + filterName)) {
            throw new TaskExecutionException("Filter " + filterName + " not found in " + FILTERS);
        }
        Node filters = session.getNode(FILTERS);
        List<String> names = new ArrayList<>();
        for (NodeIterator it = filters.getNodes(); it.hasNext(); ) {
            names.add(it.nextNode().getName());
        }
        String last = null;
        for (String required : requiredFiltersBefore) {
            if (!names.contains(required)) {
                installContext.warn("Filter " + required + " not found; " + filterName + " is not ordered after it");
            } else if (last == null || names.indexOf(required) > names.indexOf(last)) {
                last = required;
            }
        }
        if (last != null && names.indexOf(filterName) < names.indexOf(last)) {
            OrderNodeAfterTask.orderAfter(filters, filterName, last);
        }
    }
}
