/* Stand-in for the host CMS API (not the real host): finds configured commands and runs them with parameters. */
package info.magnolia.commands;

import info.magnolia.context.MgnlContext;
import info.magnolia.jcr.node2bean.Node2BeanProcessor;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.jcr.Node;
import javax.jcr.NodeIterator;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.StringUtils;

@Singleton
public class CommandsManager {

    private final Node2BeanProcessor node2Bean;

    @Inject
    public CommandsManager(Node2BeanProcessor node2Bean) {
        this.node2Bean = node2Bean;
    }

    public boolean executeCommand(String catalogName, String commandName, Map<String, Object> params) throws Exception {
        String path = "commands/" + StringUtils.defaultIfBlank(catalogName, "default") + "/" + commandName;
        // Unlike Magnolia's manager, which looks commands up in registered catalogs, this stub
        // reads the config workspace on every call and uses the first module under /modules that
        // holds the path.
        for (NodeIterator modules = MgnlContext.getJCRSession("config").getNode("/modules").getNodes(); modules.hasNext(); ) {
            Node module = modules.nextNode();
            if (module.hasNode(path)) {
                MgnlCommand command = (MgnlCommand) node2Bean.toBean(module.getNode(path), MgnlCommand.class);
                BeanUtils.populate(command, params);
                return command.execute(MgnlContext.getInstance());
            }
        }
        throw new IllegalArgumentException("No command " + path);
    }
}
