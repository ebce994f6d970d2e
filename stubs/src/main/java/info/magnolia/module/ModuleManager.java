/* Stand-in for the host CMS API (not the real host): loads module descriptors, installs, updates and starts modules. */
package info.magnolia.module;

import info.magnolia.event.EventBus;
import info.magnolia.module.delta.Delta;
import info.magnolia.module.delta.Task;
import info.magnolia.module.delta.TaskExecutionException;
import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.objectfactory.Components;
import info.magnolia.objectfactory.GuiceComponentProvider;
import info.magnolia.repository.RepositoryManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.jcr.RepositoryException;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Descriptors are classpath resources META-INF/magnolia/&lt;name&gt;.xml (name, class, versionHandler, version,
 * nodeTypeFile, components, dependencies). Modules come in dependency order, "core" first.
 */
public final class ModuleManager {

    private static List<Module> modules;

    private ModuleManager() {
    }

    public static synchronized List<Module> loadModules() {
        if (modules == null) {
            Map<String, Module> byName = new TreeMap<>((a, b) -> a.equals(b) ? 0 : "core".equals(a) ? -1 : "core".equals(b) ? 1 : a.compareTo(b));
            for (String resource : listResources("META-INF/magnolia")) {
                Module module = parse(resource);
                byName.put(module.name, module);
            }
            List<Module> ordered = new ArrayList<>();
            byName.values().forEach(m -> addInOrder(m, byName, ordered, new ArrayList<>()));
            modules = Collections.unmodifiableList(ordered);
        }
        return modules;
    }

    private static void addInOrder(Module module, Map<String, Module> byName, List<Module> ordered, List<Module> visiting) {
        if (ordered.contains(module) || visiting.contains(module)) {
            return;
        }
        visiting.add(module);
        for (String dependency : module.dependencies) {
            if (byName.containsKey(dependency)) {
                addInOrder(byName.get(dependency), byName, ordered, visiting);
            }
        }
        ordered.add(module);
    }

    public static Module getModule(String name) {
        return loadModules().stream().filter(m -> m.name.equals(name)).findFirst().orElse(null);
    }

    /**
     * Interface to implementation from all descriptors' components, plus each module class to itself.
     */
    public static Map<Class<?>, Class<?>> getComponentMappings() {
        Map<Class<?>, Class<?>> mappings = new LinkedHashMap<>();
        for (Module module : loadModules()) {
            module.components.forEach((type, impl) -> mappings.put(load(type), load(impl)));
            if (module.className != null) {
                mappings.put(load(module.className), load(module.className));
            }
        }
        return mappings;
    }

    public static void installAll() {
        loadModules().forEach(m -> install(m.name));
    }

    /**
     * Registers the module's node types, then runs its fresh-install tasks.
     */
    public static void install(String moduleName) {
        run(getModule(moduleName), null);
    }

    /**
     * Runs the module's update deltas registered for versions above fromVersion.
     */
    public static void update(String moduleName, String fromVersion) {
        run(getModule(moduleName), fromVersion);
    }

    private static void run(Module module, String fromVersion) {
        if (module == null) {
            throw new IllegalArgumentException("Unknown module");
        }
        InstallContext ctx = new InstallContext(module);
        try {
            if (module.nodeTypeFile != null) {
                try (InputStream in = resource(module.nodeTypeFile)) {
                    RepositoryManager.registerNodeTypes(in);
                }
            }
            DefaultModuleVersionHandler handler = module.versionHandler == null ? new DefaultModuleVersionHandler()
                    : (DefaultModuleVersionHandler) Components.newInstance(load(module.versionHandler));
            for (Delta delta : handler.getDeltas(ctx, fromVersion)) {
                for (Task task : delta.getTasks()) {
                    task.execute(ctx);
                    ctx.save();
                }
            }
        } catch (TaskExecutionException | RepositoryException | IOException e) {
            throw new IllegalStateException("Installing module " + module.name + " failed: " + e.getMessage(), e);
        }
    }

    /**
     * Starts every module class (ModuleLifecycle.start, phase 1), then fires ModulesStartedEvent on the system bus.
     */
    public static void startAll() {
        for (Object instance : moduleInstances()) {
            if (instance instanceof ModuleLifecycle) {
                ((ModuleLifecycle) instance).start(new ModuleLifecycleContext(ModuleLifecycleContext.PHASE_SYSTEM_STARTUP));
            }
        }
        ComponentProvider provider = Components.getComponentProvider();
        if (provider instanceof GuiceComponentProvider) {
            EventBus systemBus = ((GuiceComponentProvider) provider).getEventBus("system");
            systemBus.fireEvent(new ModulesStartedEvent());
        }
    }

    public static void stopAll() {
        List<Object> instances = moduleInstances();
        Collections.reverse(instances);
        for (Object instance : instances) {
            if (instance instanceof ModuleLifecycle) {
                ((ModuleLifecycle) instance).stop(new ModuleLifecycleContext(ModuleLifecycleContext.PHASE_SYSTEM_SHUTDOWN));
            }
        }
    }

    private static List<Object> moduleInstances() {
        List<Object> instances = new ArrayList<>();
        for (Module module : loadModules()) {
            if (module.className != null) {
                instances.add(Components.getComponent(load(module.className)));
            }
        }
        return instances;
    }

    /**
     * Numeric comparison part by part ("1.2.10" > "1.2.3", "1.6" = "1.6.0"); a "-qualifier" is ignored.
     */
    public static int compareVersions(String a, String b) {
        String[] x = a.split("-")[0].split("\\.");
        String[] y = b.split("-")[0].split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(number(x, i), number(y, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /**
     * Paths of the files directly in a classpath folder (directories and jars), sorted by file name.
     */
    public static List<String> listResources(String folder) {
        String dir = folder.replaceAll("^/+|/+$", "");
        Map<String, String> found = new TreeMap<>();
        try {
            Enumeration<URL> urls = classLoader().getResources(dir);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    File[] files = new File(url.toURI()).listFiles(File::isFile);
                    for (File file : files == null ? new File[0] : files) {
                        found.putIfAbsent(file.getName(), dir + "/" + file.getName());
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        for (JarEntry entry : Collections.list(jar.entries())) {
                            String name = entry.getName();
                            if (!entry.isDirectory() && name.startsWith(dir + "/") && name.indexOf('/', dir.length() + 1) < 0) {
                                found.putIfAbsent(name.substring(dir.length() + 1), name);
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot list " + folder, e);
        }
        return new ArrayList<>(found.values());
    }

    private static Module parse(String resource) {
        try (InputStream in = resource(resource)) {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            Module module = new Module();
            module.name = text(root, "name");
            module.className = text(root, "class");
            module.versionHandler = text(root, "versionHandler");
            module.version = text(root, "version");
            module.nodeTypeFile = text(root, "nodeTypeFile");
            NodeList components = root.getElementsByTagName("component");
            for (int i = 0; i < components.getLength(); i++) {
                Element component = (Element) components.item(i);
                module.components.put(text(component, "type"), text(component, "implementation"));
            }
            NodeList dependencies = root.getElementsByTagName("dependency");
            for (int i = 0; i < dependencies.getLength(); i++) {
                Element dependency = (Element) dependencies.item(i);
                String name = text(dependency, "name");
                module.dependencies.add(name != null ? name : dependency.getTextContent().trim());
            }
            return module;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read module descriptor " + resource, e);
        }
    }

    private static String text(Element parent, String tag) {
        for (org.w3c.dom.Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && tag.equals(child.getNodeName())) {
                return child.getTextContent().trim();
            }
        }
        return null;
    }

    private static InputStream resource(String path) throws IOException {
        InputStream in = classLoader().getResourceAsStream(path.replaceAll("^/+", ""));
        if (in == null) {
            throw new IOException("No resource " + path);
        }
        return in;
    }

    private static ClassLoader classLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : ModuleManager.class.getClassLoader();
    }

    private static Class<?> load(String className) {
        try {
            return Class.forName(className, true, classLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Class not found: " + className, e);
        }
    }

    /**
     * One module descriptor.
     */
    public static class Module {
        private String name;
        private String className;
        private String versionHandler;
        private String version;
        private String nodeTypeFile;
        private final Map<String, String> components = new LinkedHashMap<>();
        private final List<String> dependencies = new ArrayList<>();

        public String getName() {
            return name;
        }

        public String getClassName() {
            return className;
        }

        public String getVersionHandler() {
            return versionHandler;
        }

        public String getVersion() {
            return version;
        }

        public String getNodeTypeFile() {
            return nodeTypeFile;
        }

        public Map<String, String> getComponents() {
            return components;
        }

        public List<String> getDependencies() {
            return dependencies;
        }
    }
}
