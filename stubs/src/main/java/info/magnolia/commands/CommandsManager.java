/* Stand-in for the host CMS API (not the real host): finds configured commands and runs them with parameters. */
package info.magnolia.commands;

import info.magnolia.context.MgnlContext;
import info.magnolia.jcr.node2bean.Node2BeanProcessor;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Session;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * A command is the node config:/modules/MODULE/commands/CATALOG/NAME (its {@code class} property
 * names an {@link MgnlCommand}); a blank catalog means "default". Each execution builds a new
 * command from its node, sets the parameters as bean properties (unknown ones are ignored) and
 * runs it with the current context.
 */
@Singleton
public class CommandsManager {

    private final Node2BeanProcessor node2Bean;

    @Inject
    public CommandsManager(Node2BeanProcessor node2Bean) {
        this.node2Bean = node2Bean;
    }

    /**
     * A new instance of the command, or null when no module configures it.
     */
    public MgnlCommand getCommand(String catalogName, String commandName) throws Exception {
        String relativePath = "commands/" + StringUtils.defaultIfBlank(catalogName, "default") + "/" + commandName;
        Session config = MgnlContext.getJCRSession("config");
        if (!config.nodeExists("/modules")) {
            return null;
        }
        NodeIterator modules = config.getNode("/modules").getNodes();
        while (modules.hasNext()) {
            Node module = modules.nextNode();
            if (module.hasNode(relativePath)) {
                return (MgnlCommand) node2Bean.toBean(module.getNode(relativePath), MgnlCommand.class);
            }
        }
        return null;
    }

    /**
     * Runs the command; returns its result. An unknown command is an IllegalArgumentException.
     */
    public boolean executeCommand(String catalogName, String commandName, Map<String, Object> params) throws Exception {
        MgnlCommand command = getCommand(catalogName, commandName);
        if (command == null) {
            throw new IllegalArgumentException("No command [" + commandName + "] in catalog [" + catalogName + "]");
        }
        for (Map.Entry<String, Object> param : params.entrySet()) {
            BeanUtils.setProperty(command, param.getKey(), param.getValue());
        }
        return command.execute(MgnlContext.getInstance());
    }
}
