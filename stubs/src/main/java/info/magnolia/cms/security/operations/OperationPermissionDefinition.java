/* Stand-in for the host CMS API (not the real host): base of configured permissions for operations on a component. */
package info.magnolia.cms.security.operations;

public class OperationPermissionDefinition {
}
