/*
 * Judges tasks rather than JCR item ids. The task content supplies a node's UUID under "uuid" and
 * its workspace under "repository". The rule is available only when that node can be loaded and is
 * not of type mgnl:variants.
 */
package info.magnolia.personalization.action.availability;

import info.magnolia.context.Context;
import info.magnolia.task.Task;
import info.magnolia.ui.api.availability.AbstractAvailabilityRule;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.jcr.ItemNotFoundException;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Indicates if the node referenced by a given task is not a mgnl:variants node.
 */
public class IsNotVariantsNodeRule extends AbstractAvailabilityRule {

    private static final Logger log = LoggerFactory.getLogger(IsNotVariantsNodeRule.class);
    /**
     * A Provider is used so the context is fetched on each evaluation rather than once at
     * construction.
     */
    private final Provider<Context> contextProvider;

    @Inject
    public IsNotVariantsNodeRule(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    protected boolean isAvailableForItem(Object object) {
        if (!(object instanceof Task)) {
            return false;
        }

        final Task task = (Task) object;

        String uuid = (String)task.getContent().get("uuid");
        String workspace = (String)task.getContent().get("repository");
        try {
            Node baseNode = contextProvider.get().getJCRSession(workspace).getNodeByIdentifier(uuid);
            return !baseNode.isNodeType("mgnl:variants");
        }
        catch (ItemNotFoundException e) {
            log.warn("Node with uuid [{}] doesn't exist anymore. Availability rule will return false", uuid);
        }
        catch (RepositoryException e) {
            log.warn("Can't get nodetype for node with uuid [{}]. Availability rule will return false", uuid, e);
        }
        return false;
    }

}
