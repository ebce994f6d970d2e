/* Stand-in for the host CMS API (not the real host): one in-memory Jackrabbit repository per JVM, workspaces made on demand. */
package info.magnolia.repository;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.List;

import javax.jcr.NoSuchWorkspaceException;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.SimpleCredentials;

import org.apache.jackrabbit.commons.cnd.CndImporter;
import org.apache.jackrabbit.commons.cnd.ParseException;
import org.apache.jackrabbit.core.RepositoryImpl;
import org.apache.jackrabbit.core.config.RepositoryConfig;
import org.apache.jackrabbit.core.fs.local.FileUtil;

/**
 * Unlike the host's repository, which keeps its workspaces in configured persistent storage, this
 * stub holds all content in memory, where it lasts only until reset or JVM exit, and logs every
 * session in with one fixed admin account.
 */
public class RepositoryManager {

    private static final String CONFIG = """
            <Repository>
              <FileSystem class="org.apache.jackrabbit.core.fs.mem.MemoryFileSystem"/>
              <Security appName="Jackrabbit">
                <SecurityManager class="org.apache.jackrabbit.core.security.simple.SimpleSecurityManager"/>
                <AccessManager class="org.apache.jackrabbit.core.security.simple.SimpleAccessManager"/>
                <LoginModule class="org.apache.jackrabbit.core.security.simple.SimpleLoginModule"/>
              </Security>
              <Workspaces rootPath="${rep.home}/workspaces" defaultWorkspace="default"/>
              <Workspace name="${wsp.name}">
                <FileSystem class="org.apache.jackrabbit.core.fs.mem.MemoryFileSystem"/>
                <PersistenceManager class="org.apache.jackrabbit.core.persistence.mem.InMemBundlePersistenceManager"/>
                <SearchIndex class="org.apache.jackrabbit.core.query.lucene.SearchIndex">
                  <param name="path" value="${wsp.home}/index"/>
                  <param name="directoryManagerClass" value="org.apache.jackrabbit.core.query.lucene.directory.RAMDirectoryManager"/>
                </SearchIndex>
              </Workspace>
              <Versioning rootPath="${rep.home}/version">
                <FileSystem class="org.apache.jackrabbit.core.fs.mem.MemoryFileSystem"/>
                <PersistenceManager class="org.apache.jackrabbit.core.persistence.mem.InMemBundlePersistenceManager"/>
              </Versioning>
            </Repository>
            """;
    private static final SimpleCredentials ADMIN = new SimpleCredentials("admin", "admin".toCharArray());

    private static RepositoryImpl repository;
    private static File home;

    static {
        Runtime.getRuntime().addShutdownHook(new Thread(RepositoryManager::reset));
    }

    public static synchronized Session login(String workspace) throws RepositoryException {
        if (repository == null) {
            try {
                home = Files.createTempDirectory("host-repository").toFile();
                repository = RepositoryImpl.create(RepositoryConfig.create(new ByteArrayInputStream(CONFIG.getBytes()), home.getPath()));
            } catch (IOException e) {
                throw new RepositoryException(e);
            }
            registerNodeTypes(RepositoryManager.class.getResourceAsStream("/mgnl-nodetypes/host-nodetypes.cnd"));
        }
        try {
            return repository.login(ADMIN, workspace);
        } catch (NoSuchWorkspaceException e) {
            Session session = repository.login(ADMIN);
            session.getWorkspace().createWorkspace(workspace);
            session.logout();
            return repository.login(ADMIN, workspace);
        }
    }

    public static List<String> getWorkspaceNames() throws RepositoryException {
        Session session = login("default");
        try {
            return List.of(session.getWorkspace().getAccessibleWorkspaceNames());
        } finally {
            session.logout();
        }
    }

    public boolean hasWorkspace(String name) {
        try {
            return name != null && getWorkspaceNames().contains(name);
        } catch (RepositoryException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void registerNodeTypes(InputStream cnd) throws RepositoryException {
        Session session = login("default");
        try (InputStreamReader reader = new InputStreamReader(cnd)) {
            CndImporter.registerNodeTypes(reader, session, true);
        } catch (IOException | ParseException e) {
            throw new RepositoryException(e);
        } finally {
            session.logout();
        }
    }

    public static synchronized void reset() {
        if (repository != null) {
            repository.shutdown();
            repository = null;
            try {
                FileUtil.delete(home);
            } catch (IOException ignored) {
            }
        }
    }
}
