/* Stand-in for the host CMS API (not the real host): a configured command, run with the current context. */
package info.magnolia.commands;

import info.magnolia.context.Context;

public abstract class MgnlCommand {

    public abstract boolean execute(Context context) throws Exception;
}
