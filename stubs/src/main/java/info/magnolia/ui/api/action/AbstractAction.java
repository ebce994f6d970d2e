/* Stand-in for the host CMS API (not the real host): base of actions, holding their definition. */
package info.magnolia.ui.api.action;

public abstract class AbstractAction<D extends ActionDefinition> {

    private final D definition;

    protected AbstractAction(D definition) {
        this.definition = definition;
    }

    public D getDefinition() {
        return definition;
    }

    public abstract void execute() throws ActionExecutionException;
}
