/* Stand-in for the host CMS API (not the real host): a task with a name and a description. */
package info.magnolia.module.delta;

public abstract class AbstractTask implements Task {

    private final String name;
    private final String description;

    protected AbstractTask(String name, String description) {
        this.name = name;
        this.description = description;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
