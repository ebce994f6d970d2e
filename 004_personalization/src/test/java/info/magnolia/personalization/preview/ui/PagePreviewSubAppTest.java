/*
 * Drives the preview sub-app through its Vaadin component tree without a browser. startApp creates
 * two pages, home and other, and makes one proxy that stands in for the shell, the sub-app
 * context, the app context, the descriptor and the controller. It reads the detail sub-app
 * descriptor from the installed config and starts the app with no page, and the view is whatever
 * View the app opened as an overlay. The proxy records the last argument of each call in ui, which
 * url and location read back. Tests press buttons and set fields found by walking the component
 * tree, then check the frame URL and the location.
 */
package info.magnolia.personalization.preview.ui;

import static org.junit.Assert.*;

import info.magnolia.jcr.node2bean.Node2BeanProcessor;
import info.magnolia.objectfactory.Components;
import info.magnolia.personalization.preview.PreviewTestCase;
import info.magnolia.personalization.preview.ui.component.IFrameNavigationTracker;
import info.magnolia.personalization.preview.ui.field.personaswitcher.PersonaSwitcher;
import info.magnolia.personalization.preview.ui.location.PreviewLocation;
import info.magnolia.personalization.preview.ui.parameters.PreviewParametersPresenter;
import info.magnolia.personalization.registry.ConfiguredTraitDefinitionManager;
import info.magnolia.personalization.registry.TraitDefinitionRegistry;
import info.magnolia.personalization.variant.VariantManager;
import info.magnolia.ui.api.app.*;
import info.magnolia.ui.api.app.registry.ConfiguredSubAppDescriptor;
import info.magnolia.ui.api.location.Location;
import info.magnolia.ui.api.overlay.OverlayCloser;
import info.magnolia.ui.api.shell.Shell;
import info.magnolia.ui.api.view.View;
import info.magnolia.ui.contentapp.detail.DetailView;
import info.magnolia.ui.form.field.MultiField;
import info.magnolia.ui.vaadin.integration.contentconnector.*;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.*;

import javax.jcr.Node;

import org.junit.Before;
import org.junit.Test;

import com.vaadin.server.ExternalResource;
import com.vaadin.ui.*;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.TextField;

public class PagePreviewSubAppTest extends PreviewTestCase {

    /** Last argument of each fake UI method. */
    private final Map<String, Object> ui = new HashMap<>();
    /**
     * Root component of the overlay opened at start; tests search it for fields, buttons and the
     * browser frame.
     */
    private Component view;
    private Node home;
    private PagePreviewSubApp app;

    @Before
    public void startApp() throws Exception {
        // home is kept for creating a variant later; other is the page the choose dialog moves to.
        home = session("website").getRootNode().addNode("home", "mgnl:page");
        session("website").getRootNode().addNode("other", "mgnl:page");
        session("website").save();
        // Each call with arguments stores its last argument under the method name. Names ending in
        // ocation share the key location, so location() returns the latest location however it was
        // passed.
        InvocationHandler handler = (proxy, method, args) -> {
            String name = method.getName();
            if (args != null) {
                ui.put(name.endsWith("ocation") ? "location" : name, args[args.length - 1]);
            }
            // openOverlay returns a closer that does nothing, getName answers preview, getLocation
            // returns the stored location, and any other call returns the proxy itself.
            return name.equals("openOverlay") ? (OverlayCloser) () -> { } : name.equals("getName") ? "preview" : name.equals("getLocation") ? ui.get("location") : proxy;
        };
        // One object implements all five interfaces, so the same fake can be passed wherever any
        // of them is expected.
        Object fake = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Shell.class, SubAppContext.class, AppContext.class, AppDescriptor.class, AppController.class}, handler);
        PreviewParametersPresenter presenter = Components.newInstance(PreviewParametersPresenter.class, fake, fake);
        // The descriptor comes from the config the module installed, so the sub-app class and
        // content connector are the ones installation configures.
        ConfiguredSubAppDescriptor detail = (ConfiguredSubAppDescriptor) new Node2BeanProcessor().toBean(session("config").getNode("/modules/personalization-preview-app/apps/preview/subApps/detail"), ConfiguredSubAppDescriptor.class);
        app = (PagePreviewSubApp) Components.newInstance(detail.getSubAppClass(), fake, fake, new JcrContentConnector(detail.getContentConnector()), presenter, fake);
        // The start location names no page; the first test expects the app to show /home.
        app.start(new Location("app", "preview", "detail", "/:view"));
        // The app opens its view as an overlay, and the fake kept the View that was passed to
        // openOverlay.
        view = ((View) ui.get("openOverlay")).asVaadinComponent();
    }

    @Test
    public void startShowsFirstPageAndDefaultTraitsAndAChangedFieldUpdatesLocationAndUrl() {
        // The frame URL is the page path with .html plus mgnlPreviewAsVisitor=true.
        assertEquals("/home.html?mgnlPreviewAsVisitor=true", url());
        assertEquals("/home", location().getNodePath());
        assertEquals(1, find(view, PersonaSwitcher.class).size());
        List<ComboBox> fields = find(view, ComboBox.class);
        // Only the default preview trait, country, gets a field at start. The second combo box is
        // that field, and the first holds the persona, as the values in a later test show.
        assertEquals(2, fields.size());
        assertEquals("country label", fields.get(1).getCaption());

        // Choosing ch is expected to add previewCountry=ch to the frame URL ahead of the visitor
        // flag and to the location's additional parameters.
        fields.get(1).setValue("ch");
        assertEquals("/home.html?previewCountry=ch&mgnlPreviewAsVisitor=true", url());
        assertEquals("ch", location().getAdditionalParameters().get("previewCountry"));
    }

    @Test
    public void addsChosenTraitMovesToChosenPageAndFollowsFrameNavigation() throws Exception {
        // The + button opens a trait chooser as a new overlay; choosing the date definition and
        // pressing Add should add a third combo box.
        click(view, "+");
        Component chooser = ((View) ui.get("openOverlay")).asVaadinComponent();
        find(chooser, NativeSelect.class).get(0).setValue(Components.getComponent(TraitDefinitionRegistry.class).getTraitDefinition("date"));
        click(chooser, "Add");
        assertEquals(3, find(view, ComboBox.class).size());

        // Choose page opens a choose dialog through the fake, and calling its stored callback with
        // commit and the item id of /other imitates choosing that page.
        click(view, "Choose page");
        ((ChooseDialogCallback) ui.get("openChooseDialog")).onItemChosen("commit", JcrItemUtil.getItemId(session("website").getNode("/other")));
        assertEquals("/other.html?mgnlPreviewAsVisitor=true", url());

        // The tracker is the first extension of the frame; navigated reports the path the frame
        // moved to.
        IFrameNavigationTracker tracker = (IFrameNavigationTracker) find(view, BrowserFrame.class).get(0).getExtensions().iterator().next();
        // Neither the text null nor a path with no node should move the location away from /other.
        tracker.navigated("null");
        tracker.navigated("/missing");
        assertEquals("/other", location().getNodePath());
        // Navigating to a variant of home is expected to set the location to /home in VIEW mode.
        tracker.navigated(Components.getComponent(VariantManager.class).createVariant(home).getPath());
        assertEquals("/home", location().getNodePath());
        assertEquals(DetailView.ViewType.VIEW, location().getViewType());

        // Close should stop the app under the name the fake answers, preview.
        click(view, "Close");
        assertEquals("preview", ui.get("stopApp"));
    }

    @Test
    public void parametersOfTheLocationFillThePanelAndEveryChangeKeepsThem() throws Exception {
        // The later assertions expect fields and parameters for visitor and cookies, which the two
        // traits from PreviewTestCase do not define.
        Components.getComponent(ConfiguredTraitDefinitionManager.class).start();
        session("personas").getRootNode().addNode("anna", "mgnl:content");
        session("personas").save();
        // source=variant has no preview prefix and is expected to stay out of the frame URL, while
        // the persona path stays URL-encoded as %2Fanna.
        app.locationChanged(new Location("app", "preview", "detail",
                "/home:view?source=variant&previewPersona=%2Fanna&previewCountry=ch&previewCookies=theme_dark&previewVisitor=RETURNING"));
        Set<String> parameters = new HashSet<>(List.of("/home.html", "previewCountry=ch", "previewCookies=theme_dark", "previewPersona=%2Fanna", "previewVisitor=RETURNING", "mgnlPreviewAsVisitor=true"));
        // Compared as sets because parameter order is not asserted; splitting on ? and & separates
        // the path from each name=value pair.
        assertEquals(parameters, Set.of(url().split("[?&]")));

        PersonaSwitcher personas = find(view, PersonaSwitcher.class).get(0);
        assertEquals(List.of("/anna", "Persona"), List.of(personas.getValue(), personas.getCaption()));
        List<ComboBox> fields = find(view, ComboBox.class);
        // The third combo box holds the visitor trait.
        assertEquals(List.of("/anna", "ch", "RETURNING"), List.of(fields.get(0).getValue(), fields.get(1).getValue(), fields.get(2).getValue()));
        // Changing one field should replace only its own parameter and keep every other parameter
        // in the URL.
        fields.get(2).setValue("NEW");
        parameters.remove("previewVisitor=RETURNING");
        parameters.add("previewVisitor=NEW");
        assertEquals(parameters, Set.of(url().split("[?&]")));

        // Add creates a text field in the cookies multi-field, and the entry a=b is expected to
        // reach the URL as previewCookies=a_b.
        MultiField cookies = find(view, MultiField.class).get(0);
        click(cookies, "Add");
        find(cookies, TextField.class).get(0).setValue("a=b");
        assertTrue(Set.of(url().split("[?&]")).contains("previewCookies=a_b"));
    }

    /**
     * The latest location the app passed to the fake, cast to PreviewLocation; null if no location
     * call happened yet.
     */
    private PreviewLocation location() {
        return (PreviewLocation) ui.get("location");
    }

    /**
     * The source URL of the first browser frame, which shows the previewed page.
     */
    private String url() {
        return ((ExternalResource) find(view, BrowserFrame.class).get(0).getSource()).getURL();
    }

    /**
     * Clicks the first button below root whose caption matches exactly; Optional.get throws
     * NoSuchElementException if none matches.
     */
    private static void click(Component root, String caption) {
        find(root, Button.class).stream().filter(button -> caption.equals(button.getCaption())).findFirst().get().click();
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> find(Component root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add((T) root);
        }
        if (root instanceof HasComponents) {
            ((HasComponents) root).forEach(child -> found.addAll(find(child, type)));
        }
        return found;
    }
}
