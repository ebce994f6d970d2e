/* Stand-in for the host CMS API (not the real host): definition of an action that runs a command from a catalog. */
package info.magnolia.ui.api.action;

public class CommandActionDefinition extends ConfiguredActionDefinition {

    private String command;
    private String catalog;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }
}
