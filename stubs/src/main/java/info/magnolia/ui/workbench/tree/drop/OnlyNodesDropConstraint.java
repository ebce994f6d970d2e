/* Stand-in for the host CMS API (not the real host): the tree's default drop constraint; the plug-in only names it. */
package info.magnolia.ui.workbench.tree.drop;

public class OnlyNodesDropConstraint {
}
