/* Stand-in for the host CMS API (not the real host): loads module descriptors, installs, updates and starts modules. */
package info.magnolia.module;

import info.magnolia.context.MgnlContext;
import info.magnolia.jcr.node2bean.Node2BeanException;
import info.magnolia.jcr.node2bean.Node2BeanProcessor;
import info.magnolia.module.delta.Delta;
import info.magnolia.module.delta.Task;
import info.magnolia.module.delta.TaskExecutionException;
import info.magnolia.objectfactory.Components;
import info.magnolia.objectfactory.GuiceComponentProvider;
import info.magnolia.repository.RepositoryManager;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// Descriptors are the classpath resources META-INF/modules/*.xml; modules come in dependency order.
public final class ModuleManager {

    private static Map<String, Module> modules;

    private ModuleManager() {
    }

    public record Module(String name, String className, String versionHandler, String version, String nodeTypeFile, Map<String, String> components, List<String> dependencies) {
    }

    private static synchronized Map<String, Module> modules() {
        if (modules == null) {
            Map<String, Module> byName = new TreeMap<>();
            for (String resource : listResources("META-INF/modules")) {
                Module module = parse(resource);
                byName.put(module.name(), module);
            }
            Map<String, Module> ordered = new LinkedHashMap<>();
            byName.keySet().forEach(name -> addInOrder(name, byName, ordered));
            modules = ordered;
        }
        return modules;
    }

    private static void addInOrder(String name, Map<String, Module> byName, Map<String, Module> ordered) {
        Module module = byName.get(name);
        if (module != null && !ordered.containsKey(name)) {
            module.dependencies().forEach(dependency -> addInOrder(dependency, byName, ordered));
            ordered.put(name, module);
        }
    }

    public static Module getModule(String name) {
        return modules().get(name);
    }

    public static Map<Class<?>, Class<?>> getComponentMappings() {
        Map<Class<?>, Class<?>> mappings = new LinkedHashMap<>();
        for (Module module : modules().values()) {
            module.components().forEach((type, impl) -> mappings.put(load(type), load(impl)));
            if (module.className() != null) {
                mappings.put(load(module.className()), load(module.className()));
            }
        }
        return mappings;
    }

    public static void installAll() {
        modules().keySet().forEach(ModuleManager::install);
    }

    public static void install(String moduleName) {
        update(moduleName, null);
    }

    public static void update(String moduleName, String fromVersion) {
        Module module = getModule(moduleName);
        InstallContext context = new InstallContext(module);
        try {
            if (module.nodeTypeFile() != null) {
                RepositoryManager.registerNodeTypes(ModuleManager.class.getResourceAsStream(module.nodeTypeFile()));
            }
            DefaultModuleVersionHandler handler = module.versionHandler() == null ? new DefaultModuleVersionHandler()
                    : (DefaultModuleVersionHandler) Components.newInstance(load(module.versionHandler()));
            for (Delta delta : handler.getDeltas(context, fromVersion)) {
                for (Task task : delta.getTasks()) {
                    task.execute(context);
                    context.save();
                }
            }
        } catch (TaskExecutionException | RepositoryException e) {
            throw new IllegalStateException("Installing module " + moduleName + " failed", e);
        }
    }

    public static void startAll() {
        List<Object> instances = new ArrayList<>();
        for (Module module : modules().values()) {
            if (module.className() != null) {
                instances.add(configure(Components.getComponent(load(module.className())), module.name()));
            }
        }
        for (Object instance : instances) {
            if (instance instanceof ModuleLifecycle lifecycle) {
                lifecycle.start(new ModuleLifecycleContext(1));
            }
        }
        ((GuiceComponentProvider) Components.getComponentProvider()).getEventBus("system").fireEvent(new ModulesStartedEvent());
    }

    // The module instance gets the properties of its config node, /modules/<name>/config.
    private static Object configure(Object instance, String name) {
        try {
            Session config = MgnlContext.getJCRSession("config");
            if (config.nodeExists("/modules/" + name + "/config")) {
                new Node2BeanProcessor().setProperties(instance, config.getNode("/modules/" + name + "/config"));
            }
            return instance;
        } catch (RepositoryException | Node2BeanException e) {
            throw new IllegalStateException("Configuring module " + name + " failed", e);
        }
    }

    /**
     * This stub parses each dot-separated part as a plain integer and counts missing parts as 0,
     * so "1.2" equals "1.2.0" and "1.10" is greater than "1.9". A version with a classifier such
     * as "1.0-SNAPSHOT" throws NumberFormatException here, whereas Magnolia's own version parsing
     * accepts a classifier.
     */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    static List<String> listResources(String folder) {
        Map<String, String> found = new TreeMap<>();
        try {
            for (URL url : Collections.list(ModuleManager.class.getClassLoader().getResources(folder))) {
                try (FileSystem jar = "jar".equals(url.getProtocol()) ? FileSystems.newFileSystem(url.toURI(), Map.of()) : null;
                        Stream<Path> files = Files.list(Path.of(url.toURI()))) {
                    files.filter(Files::isRegularFile).forEach(file -> found.putIfAbsent(file.getFileName().toString(), folder + "/" + file.getFileName()));
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return new ArrayList<>(found.values());
    }

    private static Module parse(String resource) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ModuleManager.class.getResourceAsStream("/" + resource)).getDocumentElement();
            Map<String, String> components = new LinkedHashMap<>();
            NodeList list = root.getElementsByTagName("component");
            for (int i = 0; i < list.getLength(); i++) {
                components.put(text((Element) list.item(i), "type"), text((Element) list.item(i), "implementation"));
            }
            List<String> dependencies = new ArrayList<>();
            list = root.getElementsByTagName("dependency");
            for (int i = 0; i < list.getLength(); i++) {
                dependencies.add(list.item(i).getTextContent().trim());
            }
            return new Module(text(root, "name"), text(root, "class"), text(root, "versionHandler"), text(root, "version"), text(root, "nodeTypeFile"), components, dependencies);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read module descriptor " + resource, e);
        }
    }

    private static String text(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
    }

    private static Class<?> load(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
