/* Stand-in for the host CMS API (not the real host): the versioning service; the project only hands it on. */
package info.magnolia.cms.core.version;

import javax.inject.Singleton;

@Singleton
public class VersionManager {
}
