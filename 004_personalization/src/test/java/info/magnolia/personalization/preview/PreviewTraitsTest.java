/*
 * Tests the preview feature through the components the installed modules provide. The filter
 * helper runs PreviewFilter on a proxy request built from a parameter map, counts how often the
 * chain continues and returns the TraitCollector. The tests cover: traits taken from parameters or
 * a persona; the collector switching storage in preview-as-visitor mode; the page element writing
 * its comment in that mode; the three input forms of the date converter; and the service that maps
 * form items to prefixed parameters and back. Each test relies on the country and date traits set
 * up by PreviewTestCase.
 */
package info.magnolia.personalization.preview;

import static org.junit.Assert.*;

import info.magnolia.context.Context;
import info.magnolia.objectfactory.Components;
import info.magnolia.personalization.PreviewAppModule;
import info.magnolia.personalization.preview.parameter.DateParameterConverter;
import info.magnolia.personalization.preview.parameter.service.PreviewParameterConverterService;
import info.magnolia.personalization.preview.filter.PreviewFilter;
import info.magnolia.personalization.preview.trait.PreviewTraitCollector;
import info.magnolia.personalization.preview.ui.templating.PreviewAsVisitorPageElement;
import info.magnolia.personalization.trait.TraitCollector;
import info.magnolia.personalization.trait.storage.StorageAwareTraitCollector;
import info.magnolia.personalization.trait.storage.TraitStorage;
import info.magnolia.templating.elements.PageElement;

import java.lang.reflect.Proxy;
import java.util.*;

import javax.jcr.Node;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.util.ObjectProperty;
import com.vaadin.v7.data.util.PropertysetItem;

public class PreviewTraitsTest extends PreviewTestCase {

    /**
     * Expected instant, given in epoch milliseconds; the previewDate parameter, the converter
     * inputs and the item property are all compared against it.
     */
    private final Date date = new Date(1500000000000L);
    /**
     * Counts how often the filter passes a request on to the chain; every filter call here expects
     * exactly one.
     */
    private int chained;

    /**
     * The fake request answers getParameter from map, and every other method returns null. The
     * response is null, and the returned TraitCollector component is where the filter is expected
     * to have put the traits.
     */
    private TraitCollector filter(Map<String, String> map) throws Exception {
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{HttpServletRequest.class},
                (proxy, method, args) -> "getParameter".equals(method.getName()) ? map.get(args[0]) : null);
        // The chain lambda only increments chained, so the assertions can show that the filter
        // continued the chain exactly once.
        Components.getComponent(PreviewFilter.class).doFilter(request, null, (req, res) -> chained++);
        return Components.getComponent(TraitCollector.class);
    }

    @Test
    public void filterAddsTraitsFromParametersOrElseFromThePersona() throws Exception {
        // The persona carries a two-valued country and a date, while the parameters give
        // previewDate but no previewCountry. Country should therefore come from the persona and
        // date from the parameter.
        Node anna = session("personas").getRootNode().addNode("anna", "mgnl:content");
        anna.setProperty("country", new String[]{"ch", "de"});
        anna.setProperty("date", "2020-01-02-03-04-05");
        session("personas").save();

        TraitCollector traits = filter(Map.of("previewPersona", "/anna", "previewDate", "1500000000000"));

        // The persona values ch and de are expected back as one trait, joined with a hyphen and
        // upper-cased by Upper.
        assertEquals("CH-DE", traits.getTrait(String.class));
        // The parameter's date is expected rather than the persona's, so for the same trait a
        // parameter takes precedence over the persona.
        assertEquals(date, traits.getTrait(Date.class));
        assertEquals(1, chained);
    }

    @Test
    public void missingPersonaOrBlankValueAddsNothing() throws Exception {
        // Neither a persona path with no node nor a blank previewCountry should add a country
        // trait, and the chain still runs once.
        TraitCollector traits = filter(Map.of("previewPersona", "/nobody", "previewCountry", " "));

        assertNull(traits.getTrait(String.class));
        assertEquals(1, chained);
    }

    @Test
    public void previewAsVisitorKeepsTraitsInTheLocalPreviewStorage() {
        TraitCollector traits = Components.getComponent(TraitCollector.class);
        assertTrue(traits instanceof PreviewTraitCollector);
        // With mgnlPreviewAsVisitor in local scope, new traits are expected in
        // PreviewAsVisitorScopedTraitStorage under local scope.
        context.setAttribute("mgnlPreviewAsVisitor", "true", Context.LOCAL_SCOPE);
        traits.addTraits(String.class, "CH");
        assertEquals("CH", storage(PreviewTraitCollector.PreviewAsVisitorScopedTraitStorage.class, Context.LOCAL_SCOPE).getTrait(String.class));

        // Once the attribute is removed, the collector is expected to read session storage again,
        // where CH was never written, so the trait is null.
        context.removeAttribute("mgnlPreviewAsVisitor", Context.LOCAL_SCOPE);
        assertNull(traits.getTrait(String.class));
        traits.addTraits(String.class, "DE");
        assertEquals("DE", storage(StorageAwareTraitCollector.SessionScopedTraitStorage.class, Context.SESSION_SCOPE).getTrait(String.class));
    }

    /**
     * The storage is a context attribute named after its class in the given scope; the result is
     * null if none was created in that scope.
     */
    private TraitStorage storage(Class<?> storageClass, int scope) {
        return (TraitStorage) context.getAttribute(storageClass.getName(), scope);
    }

    @Test
    public void pageCommentsAlsoRenderWhenPreviewingAsVisitor() throws Exception {
        // The component provider is expected to return the preview subclass when a PageElement is
        // asked for.
        PageElement element = Components.newInstance(PageElement.class);
        assertTrue(element instanceof PreviewAsVisitorPageElement);
        element.setContent(session("website").getRootNode().addNode("home", "mgnl:page"));
        StringBuilder out = new StringBuilder();
        element.begin(out);
        // Outside preview-as-visitor mode, begin writes nothing for the new page.
        assertEquals("", out.toString());

        context.setAttribute("mgnlPreviewAsVisitor", "true", Context.LOCAL_SCOPE);
        element.begin(out);
        // With the attribute set, begin is expected to write the cms:page comment, naming the
        // content as workspace:path.
        assertTrue(out.toString().startsWith("<!-- cms:page content=\"website:/home\""));
    }

    @Test
    public void dateConverterReadsThreeFormsAndWritesOne() {
        // Expected inputs are epoch milliseconds, an ISO instant and the converter's own output,
        // which is six hyphen-separated number groups. Both the own form and the ISO instant must
        // read back as the same instant. Unparseable text and a null date give null.
        DateParameterConverter converter = new DateParameterConverter(context);

        assertEquals(date, converter.fromString("1500000000000"));
        assertEquals(date, converter.fromString("2017-07-14T02:40:00.000Z"));
        assertTrue(converter.toString(date).matches("\\d{4}(-\\d\\d){5}"));
        assertEquals(date, converter.fromString(converter.toString(date)));
        assertNull(converter.fromString("tomorrow"));
        // A short string of digits is also expected to give null rather than a date.
        assertNull(converter.fromString("0150"));
        assertNull(converter.toString(null));
    }

    @Test
    public void serviceTurnsItemIntoPrefixedParametersAndBack() {
        // The tests expect item property names to become the prefix plus the capitalized name
        // (country becomes previewCountry) and values to pass through each trait's converter, so
        // CH becomes ch.
        PreviewParameterConverterService service = Components.getComponent(PreviewParameterConverterService.class);
        PropertysetItem item = new PropertysetItem();
        item.addItemProperty("country", new ObjectProperty<>("CH"));
        item.addItemProperty("date", new ObjectProperty<>(date));
        item.addItemProperty("persona", new ObjectProperty<>("/anna"));

        Map<String, String> parameters = service.getPreviewParametersFromItem(item);
        // One parameter for each property: country, date and persona.
        assertEquals(3, parameters.size());
        assertEquals("ch", parameters.get("previewCountry"));
        assertEquals("/anna", parameters.get("previewPersona"));

        Item back = service.getItemFromPreviewParameters(parameters);
        assertEquals("CH", back.getItemProperty("country").getValue());
        assertEquals(date, back.getItemProperty("date").getValue());
        assertEquals("/anna", back.getItemProperty("persona").getValue());

        // An empty parameter value is expected to leave the property out of the item rather than
        // set it to an empty value.
        parameters.put("previewCountry", "");
        assertNull(service.getItemFromPreviewParameters(parameters).getItemProperty("country"));
        // A null property is expected to be left out of the map. The prefix is read from
        // PreviewAppModule at call time, so changing it to p yields pCountry and pPersona.
        item.getItemProperty("date").setValue(null);
        Components.getComponent(PreviewAppModule.class).setPreviewParameterPrefix("p");
        assertEquals(Map.of("pCountry", "ch", "pPersona", "/anna"), service.getPreviewParametersFromItem(item));
    }
}
