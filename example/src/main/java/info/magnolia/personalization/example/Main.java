/*
 * Parses the arguments into mock requests first, then runs them one after another. Each request
 * gets a web context and goes through the configured filter chain, and the end of the chain prints
 * the traits and renders the requested node of the website workspace. One rendering listener,
 * registered before any request, prints each rendered node with its properties. The printed page
 * is therefore the list of nodes that were rendered, not their markup. The context is set before
 * the chain runs and cleared after it.
 */
package info.magnolia.personalization.example;

import info.magnolia.cms.filters.FilterChainRunner;
import info.magnolia.context.MgnlContext;
import info.magnolia.context.WebContextImpl;
import info.magnolia.module.ModuleManager;
import info.magnolia.objectfactory.Components;
import info.magnolia.personalization.PersonalizationIntegrationModule;
import info.magnolia.personalization.registry.TraitDefinition;
import info.magnolia.personalization.registry.TraitDefinitionRegistry;
import info.magnolia.personalization.trait.TraitCollector;
import info.magnolia.rendering.engine.RenderingEngine;
import info.magnolia.rendering.listeners.RenderingListener;
import info.magnolia.rendering.template.RenderableDefinition;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.jcr.Node;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.RepositoryException;
import javax.servlet.http.Cookie;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Does the host's part: boots the repository, installs and starts every module on the classpath, then runs
 * each request of the command line through the filter chain configured under /server/filters and prints the
 * traits collected and the page as delivered through the plug-in's content decorator.
 * <p>
 * Arguments: a path ("/personalization-demo") starts a request; after it, {@code ip=ADDRESS} sets the remote
 * address, {@code cookie:NAME=VALUE} adds a cookie and any other {@code NAME=VALUE} is a request parameter.
 */
public class Main {

    public static void main(String[] args) throws Exception {
        PrintStream out = System.out;
        // Every module is installed before any is started.
        ModuleManager.installAll();
        ModuleManager.startAll();
        // Registered once on the shared engine, so it reports the nodes of every request. CONTINUE
        // lets rendering go on after the line is printed.
        Components.getComponent(RenderingEngine.class).addListener(new RenderingListener() {
            @Override
            public RenderingListener.RenderingListenerReturnCode before(Node node, RenderableDefinition definition, Map<String, Object> contextObjects, info.magnolia.rendering.engine.OutputProvider provider) throws RepositoryException {
                StringBuilder line = new StringBuilder("    ").append(node.getPath());
                for (PropertyIterator properties = node.getProperties(); properties.hasNext(); ) {
                    Property property = properties.nextProperty();
                    // Names with a colon are namespaced ones such as jcr:primaryType. Multi-valued
                    // properties are skipped because getString throws ValueFormatException on
                    // them.
                    if (!property.getName().contains(":") && !property.isMultiple()) {
                        line.append(' ').append(property.getName()).append('=').append(property.getString());
                    }
                }
                out.println(line);
                return RenderingListener.RenderingListenerReturnCode.CONTINUE;
            }

            @Override
            public void after(Node node, RenderableDefinition definition, Map<String, Object> contextObjects, info.magnolia.rendering.engine.OutputProvider provider) {
            }
        });
        // All arguments are parsed before any request runs. An option given before the first path
        // has no request to attach to and fails with IndexOutOfBoundsException.
        List<MockHttpServletRequest> requests = new ArrayList<>();
        for (String arg : args) {
            if (arg.startsWith("/")) {
                requests.add(new MockHttpServletRequest("GET", arg));
            } else if (arg.startsWith("ip=")) {
                requests.get(requests.size() - 1).setRemoteAddr(arg.substring(3));
            } else if (arg.startsWith("cookie:")) {
                // The limit of 2 keeps later equals signs in the value, so cookie:a=b=c gives name
                // a and value b=c. A cookie with no equals sign has no value part, and reading it
                // throws ArrayIndexOutOfBoundsException.
                String[] cookie = arg.substring(7).split("=", 2);
                MockHttpServletRequest request = requests.get(requests.size() - 1);
                // The mock returns null before any cookie is set. setCookies replaces the whole
                // array, so the existing cookies are copied and the new one appended.
                List<Cookie> cookies = new ArrayList<>(request.getCookies() == null ? List.of() : List.of(request.getCookies()));
                cookies.add(new Cookie(cookie[0], cookie[1]));
                request.setCookies(cookies.toArray(new Cookie[0]));
            } else {
                String[] parameter = arg.split("=", 2);
                // previewCountry=de adds the parameter previewCountry with value de. A repeated
                // name adds another value to that parameter.
                requests.get(requests.size() - 1).addParameter(parameter[0], parameter[1]);
            }
        }
        for (MockHttpServletRequest request : requests) {
            MockHttpServletResponse response = new MockHttpServletResponse();
            MgnlContext.setInstance(new WebContextImpl(request, response));
            out.println("Request " + request.getRequestURI() + " from " + request.getRemoteAddr() + " " + request.getParameterMap().keySet());
            // The chain's last link prints the page for the original request's URI, whatever
            // request object the filters pass on.
            FilterChainRunner.run(request, response, (req, res) -> printPage(request.getRequestURI(), out));
            MgnlContext.setInstance(null);
        }
    }

    private static void printPage(String path, PrintStream out) {
        TraitCollector traits = Components.getComponent(TraitCollector.class);
        out.println("  traits:");
        // Traits print in registry order, and a trait the collector returns as null is left out.
        for (TraitDefinition definition : Components.getComponent(TraitDefinitionRegistry.class).getTraitDefinitions()) {
            Object trait = traits.getTrait(definition.getTraitClass());
            if (trait != null) {
                out.println("    " + definition.getName() + ": " + format(trait));
            }
        }
        out.println(Components.getComponent(PersonalizationIntegrationModule.class).isLicensed()
                ? "  page:" : "  page (not licensed: every visitor is served the originals):");
        RenderingEngine engine = Components.getComponent(RenderingEngine.class);
        try {
            // The output provider hands the engine a new StringBuilder that is never read. What
            // appears on the console comes from the listener.
            engine.render(MgnlContext.getJCRSession("website").getNode(path), () -> new StringBuilder());
        } catch (Exception e) {
            // A missing node or a failed render is printed instead of thrown, so the remaining
            // requests still run.
            out.println("    cannot deliver " + path + ": " + e.getMessage());
        }
    }

    private static String format(Object trait) {
        // Map traits print only their values, joined by commas, with cookies as name=value. For
        // example, two cookies print as newsletter=yes, theme=dark.
        if (trait instanceof Map) {
            return ((Map<?, ?>) trait).values().stream().map(value -> value instanceof Cookie ? ((Cookie) value).getName() + "=" + ((Cookie) value).getValue() : String.valueOf(value))
                    .collect(Collectors.joining(", "));
        }
        return String.valueOf(trait);
    }
}
