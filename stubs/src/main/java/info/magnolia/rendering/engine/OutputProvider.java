/* Stand-in for the host CMS API (not the real host): where rendered markup goes. */
package info.magnolia.rendering.engine;

import java.io.IOException;

public interface OutputProvider {

    Appendable getAppendable() throws IOException;
}
