/*
 * Builds a fresh repository setting for each test. It resets the repository, builds a Guice
 * provider from the module component mappings with the segment registry swapped for Segments,
 * makes the Web context current and installs all modules. It then creates page /p with area main
 * and component c, saved in the website workspace. The ui proxy records each call made to it and
 * accepts confirmations at once, which later tests read back through uiCalls. Subclasses reach
 * injected components through get(), which works only after setUpFixture has replaced the
 * component provider.
 */
package info.magnolia.personalization;

import info.magnolia.context.MgnlContext;
import info.magnolia.context.SimpleContext;
import info.magnolia.context.WebContext;
import info.magnolia.module.ModuleManager;
import info.magnolia.objectfactory.Components;
import info.magnolia.objectfactory.GuiceComponentProvider;
import info.magnolia.personalization.registry.segment.SegmentRegistry;
import info.magnolia.personalization.trait.TraitCollector;
import info.magnolia.personalization.variant.EditorVariantResolver;
import info.magnolia.personalization.variant.VariantManager;
import info.magnolia.repository.RepositoryManager;
import info.magnolia.ui.api.app.SubAppContext;
import info.magnolia.ui.api.overlay.ConfirmationCallback;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemId;
import info.magnolia.voting.Voter;
import info.magnolia.voting.voters.VoterSet;

import java.lang.reflect.Proxy;
import java.util.*;

import javax.jcr.Node;
import javax.jcr.Session;
import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Before;

/** Modules installed on a fresh repository; page /p, area main, component c; a web context. */
public abstract class Fixture {

    /**
     * Current context for the whole test; tests put request parameters into its params map to
     * change how delivery code reads the request.
     */
    protected Web web = new Web();
    protected Session website;
    protected Node page, area, comp;
    protected VariantManager variants;
    protected EditorVariantResolver editor;
    /** Sub app accepting confirmations; records calls by method name, overlays by view. */
    protected final List<Object> uiCalls = new ArrayList<>();
    /**
     * Every call on the sub app returns null. A call with exactly seven arguments has its seventh
     * argument cast to ConfirmationCallback and its onSuccess run, so confirmations succeed
     * without user input.
     */
    protected final SubAppContext ui = (SubAppContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SubAppContext.class}, (proxy, method, args) -> {
        // A one-argument call records that argument, such as a View being opened, and any other
        // call records the method name. For example, openConfirmation with seven arguments is
        // stored as "openConfirmation".
        uiCalls.add(args != null && args.length == 1 ? args[0] : method.getName());
        if (args != null && args.length == 7) {
            ((ConfirmationCallback) args[6]).onSuccess();
        }
        return null;
    });

    @Before
    public void setUpFixture() throws Exception {
        // Resetting first gives each test an empty repository, so nodes and variants from earlier
        // tests cannot leak in.
        RepositoryManager.reset();
        // Copied into a new ordered map, so the override below changes only the mapping handed to
        // this provider.
        Map<Class<?>, Class<?>> mappings = new LinkedHashMap<>(ModuleManager.getComponentMappings());
        mappings.put(SegmentRegistry.class, Segments.class);
        Components.setComponentProvider(new GuiceComponentProvider(mappings));
        // The context must be current before installAll and getJCRSession, which read the session
        // through it.
        MgnlContext.setInstance(web);
        ModuleManager.installAll();
        website = web.getJCRSession("website");
        page = website.getRootNode().addNode("p", "mgnl:page");
        area = page.addNode("main", "mgnl:area");
        comp = area.addNode("c", "mgnl:component");
        comp.setProperty("title", "orig");
        // Saved so the page tree exists before variants are created on it and before other code
        // reads the workspace.
        website.save();
        // Fetched after the new provider is set, so these come from the provider built above.
        variants = get(VariantManager.class);
        editor = get(EditorVariantResolver.class);
    }

    @After
    public void tearDownFixture() {
        // Clearing the current context keeps one test's web context out of the next test.
        MgnlContext.setInstance(null);
    }

    /**
     * Builds the item id from the node's JCR identifier and the website workspace; availability
     * checks take this form of id.
     */
    protected static JcrItemId id(Node node) throws Exception {
        return new JcrItemId(node.getIdentifier(), "website");
    }

    protected static String type(Node node) throws Exception {
        return node.getPrimaryNodeType().getName();
    }

    protected static <T> T get(Class<T> type) {
        return Components.getComponent(type);
    }

    /** Web context of a request with the given parameters. */
    public static class Web extends SimpleContext implements WebContext {
        public final Map<String, String> params = new HashMap<>();
        /**
         * No servlet request exists here, so code under test has to work from getParameter alone.
         */
        public HttpServletRequest getRequest() { return null; }
        /**
         * Returns null for any parameter the test has not put.
         */
        public String getParameter(String name) { return params.get(name); }
    }

    /** Assigned segments accept a visitor whose String trait is one of their ids. */
    public static class Segments implements SegmentRegistry<Object> {
        public Segment getSegment(String id) { return null; }
        public boolean isSegmentRegistered(String id) { return false; }
        public Collection<Segment> getSegments() { return List.of(); }
        public Set<String> unregisterAndRegister(Set<String> ids, List<Object> providers) { return ids; }
        /**
         * Builds one voter that votes 1 when the variant's segment ids include the visitor's
         * String trait, else 0. For example, segments {"silver", "gold"} and trait "silver" give
         * 1. A variant without segments gets null instead of a set, so the voter never runs on a
         * null array.
         */
        public VoterSet<TraitCollector> getAssignedSegments(Variant variant) {
            VoterSet<TraitCollector> set = new VoterSet<>();
            set.addVoter(traits -> Arrays.asList(variant.getSegments()).contains(traits.getTrait(String.class)) ? 1 : 0);
            return variant.getSegments() == null ? null : set;
        }
    }

    /** Rule voter: yes when the visitor's String trait is its value. */
    public static class TraitIs implements Voter<TraitCollector> {
        /**
         * Set from the voter node's value property; vote needs it set first, since it calls equals
         * on it.
         */
        private String value;
        public void setValue(String value) { this.value = value; }
        /**
         * Votes 1 only on an exact match, for example value "gold" and trait "gold", else 0.
         */
        public int vote(TraitCollector traits) { return value.equals(traits.getTrait(String.class)) ? 1 : 0; }
    }
}
