/* Stand-in for the host CMS API (not the real host): builds a delta task by task. */
package info.magnolia.module.delta;

import java.util.ArrayList;
import java.util.List;

public class DeltaBuilder implements Delta {

    private final String version;
    private final List<Task> tasks = new ArrayList<>();

    private DeltaBuilder(String version) {
        this.version = version;
    }

    public static DeltaBuilder update(String version, String description) {
        return new DeltaBuilder(version);
    }

    public DeltaBuilder addTask(Task task) {
        tasks.add(task);
        return this;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public List<Task> getTasks() {
        return tasks;
    }
}
