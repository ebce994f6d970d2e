/* Stand-in for the host CMS API (not the real host): the tasks that bring a module to one version. */
package info.magnolia.module.delta;

import java.util.List;

public interface Delta {

    String getVersion();

    List<Task> getTasks();
}
