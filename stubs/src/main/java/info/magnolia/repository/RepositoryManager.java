/* Stand-in for the host CMS API (not the real host): one in-memory Jackrabbit repository per JVM, workspaces made on demand. */
package info.magnolia.repository;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.jcr.NoSuchWorkspaceException;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.SimpleCredentials;

import org.apache.jackrabbit.commons.cnd.CndImporter;
import org.apache.jackrabbit.core.RepositoryImpl;
import org.apache.jackrabbit.core.config.RepositoryConfig;

/**
 * The repository starts on first use with the host node types of {@code mgnl-nodetypes/magnolia-nodetypes.cnd}.
 * Content, file systems and search indexes live in memory; only small config files go to a temp directory.
 */
public class RepositoryManager {

    private static final String HOST_CND = "mgnl-nodetypes/magnolia-nodetypes.cnd";
    private static final String CONFIG = """
            <?xml version="1.0"?>
            <!DOCTYPE Repository PUBLIC "-//The Apache Software Foundation//DTD Jackrabbit 2.0//EN"
                "http://jackrabbit.apache.org/dtd/repository-2.0.dtd">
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
                  <param name="supportHighlighting" value="false"/>
                </SearchIndex>
              </Workspace>
              <Versioning rootPath="${rep.home}/version">
                <FileSystem class="org.apache.jackrabbit.core.fs.mem.MemoryFileSystem"/>
                <PersistenceManager class="org.apache.jackrabbit.core.persistence.mem.InMemBundlePersistenceManager"/>
              </Versioning>
            </Repository>
            """;

    private static RepositoryImpl repository;
    private static Path home;
    private static boolean hookAdded;

    public static synchronized RepositoryImpl getRepository() {
        if (repository == null) {
            try {
                home = Files.createTempDirectory("host-repository");
                Path xml = home.resolve("repository.xml");
                Files.writeString(xml, CONFIG);
                repository = RepositoryImpl.create(RepositoryConfig.create(xml.toString(), home.toString()));
                if (!hookAdded) {
                    hookAdded = true;
                    Runtime.getRuntime().addShutdownHook(new Thread(RepositoryManager::reset));
                }
                try (InputStream in = RepositoryManager.class.getClassLoader().getResourceAsStream(HOST_CND)) {
                    registerNodeTypes(in);
                }
            } catch (IOException | RepositoryException e) {
                throw new IllegalStateException("Cannot start the repository", e);
            }
        }
        return repository;
    }

    /**
     * Admin session on the named workspace, which is created if it does not exist yet.
     */
    public static synchronized Session login(String workspace) throws RepositoryException {
        RepositoryImpl repo = getRepository();
        SimpleCredentials credentials = new SimpleCredentials("admin", "admin".toCharArray());
        try {
            return repo.login(credentials, workspace);
        } catch (NoSuchWorkspaceException e) {
            Session session = repo.login(credentials);
            try {
                session.getWorkspace().createWorkspace(workspace);
            } finally {
                session.logout();
            }
            return repo.login(credentials, workspace);
        }
    }

    public static List<String> getWorkspaceNames() throws RepositoryException {
        Session session = login("default");
        try {
            return Arrays.asList(session.getWorkspace().getAccessibleWorkspaceNames());
        } finally {
            session.logout();
        }
    }

    public boolean hasWorkspace(String name) {
        try {
            return getWorkspaceNames().contains(name);
        } catch (RepositoryException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Registers (or re-registers) the node types of a CND file.
     */
    public static void registerNodeTypes(InputStream cnd) throws RepositoryException {
        Session session = login("default");
        try (Reader reader = new InputStreamReader(cnd, StandardCharsets.UTF_8)) {
            CndImporter.registerNodeTypes(reader, session, true);
        } catch (IOException | org.apache.jackrabbit.commons.cnd.ParseException e) {
            throw new RepositoryException("Cannot register node types", e);
        } finally {
            session.logout();
        }
    }

    /**
     * Throws the repository away; the next use starts a fresh one.
     */
    public static synchronized void reset() {
        if (repository != null) {
            repository.shutdown();
            repository = null;
            try (Stream<Path> files = Files.walk(home)) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            } catch (IOException ignored) {
                // only temp files are left behind
            }
        }
    }
}
