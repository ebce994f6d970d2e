/* Stand-in for the host CMS API (not the real host): places a filter of /server/filters after the filters it needs. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

import java.util.List;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

public class FilterOrderingTask extends AbstractRepositoryTask {

    private final String filterName;
    private final String[] requiredFiltersBefore;

    public FilterOrderingTask(String filterName, String[] requiredFiltersBefore) {
        super(null, null);
        this.filterName = filterName;
        this.requiredFiltersBefore = requiredFiltersBefore;
    }

    @Override
    protected void doExecute(InstallContext installContext) throws RepositoryException {
        Session session = installContext.getConfigJCRSession();
        if (!session.nodeExists("/server/filters/" + filterName)) {
            return;
        }
        Node filters = session.getNode("/server/filters");
        List<String> names = OrderNodeAfterTask.childNames(filters);
        String last = null;
        for (String required : requiredFiltersBefore) {
            if (names.indexOf(required) > names.indexOf(last)) {
                last = required;
            }
        }
        if (last != null && names.indexOf(filterName) < names.indexOf(last)) {
            OrderNodeAfterTask.orderAfter(filters, filterName, last);
        }
    }
}
