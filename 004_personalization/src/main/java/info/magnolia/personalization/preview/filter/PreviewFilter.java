/*
 * Turns preview request parameters into personalization traits before the rest of the filter chain
 * runs. For each registered trait except the one named persona, doFilter first reads the prefixed
 * request parameter. When that is blank, it falls back to the same-named property of the persona
 * node whose path arrives in the prefixed persona parameter. A non-blank value is converted by the
 * trait's preview parameter converter and added to the request's trait collector. Traits with no
 * value or no converter are skipped, and the chain is continued afterwards whatever was found.
 */
package info.magnolia.personalization.preview.filter;

import info.magnolia.cms.filters.OncePerRequestAbstractMgnlFilter;
import info.magnolia.context.MgnlContext;
import info.magnolia.personalization.PreviewAppModule;
import info.magnolia.personalization.preview.parameter.PreviewParameterConverter;
import info.magnolia.personalization.preview.util.PreviewUtil;
import info.magnolia.personalization.registry.TraitDefinition;
import info.magnolia.personalization.registry.TraitDefinitionRegistry;
import info.magnolia.personalization.trait.TraitCollector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.jcr.Node;
import javax.jcr.Property;
import javax.jcr.RepositoryException;
import javax.jcr.Value;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adds traits from prefixed preview request parameters, or from the selected persona, to the trait collector.
 */
public class PreviewFilter extends OncePerRequestAbstractMgnlFilter {

    /**
     * Joins the values of a multi-valued persona property into one string, so a property holding a
     * and b yields "a-b" for the trait's converter.
     */
    public static final String MULTI_VALUE_PARAMETER_SEPARATOR = "-";

    private static final Logger log = LoggerFactory.getLogger(PreviewFilter.class);

    /**
     * The module and the trait collector are fetched through their providers inside each request
     * rather than held as instances.
     */
    private final Provider<PreviewAppModule> previewAppModuleProvider;

    private final Provider<TraitCollector> traitCollectorProvider;

    private final TraitDefinitionRegistry traitDefinitionRegistry;

    private final PreviewUtil previewUtil;

    @Inject
    public PreviewFilter(Provider<PreviewAppModule> previewAppModuleProvider, Provider<TraitCollector> traitCollectorProvider, TraitDefinitionRegistry traitDefinitionRegistry, PreviewUtil previewUtil) {
        this.previewAppModuleProvider = previewAppModuleProvider;
        this.traitCollectorProvider = traitCollectorProvider;
        this.traitDefinitionRegistry = traitDefinitionRegistry;
        this.previewUtil = previewUtil;
    }

    @Override
    public void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
        Node persona = getPersona(request);

        // The persona lookup above runs once per request, before this loop, so every trait can
        // fall back to the same node without fetching it again.
        for (TraitDefinition traitDefinition : traitDefinitionRegistry.getTraitDefinitions()) {

            String parameterName = traitDefinition.getName();
            if ("persona".equals(parameterName)) {
                continue;
            }

            String prefixedParameterName = previewUtil.getPrefixedParameterName(parameterName);
            String parameter = request.getParameter(prefixedParameterName);
            // A request parameter wins over the persona; only a blank one (missing, empty or
            // whitespace) triggers the fallback.
            if (StringUtils.isBlank(parameter)) {
                // get property from persona
                parameter = getParameterFromPersona(persona, parameterName);
            }

            if (StringUtils.isNotBlank(parameter)) {
                PreviewParameterConverter<?> converter = previewUtil.getPreviewParameterConverter(traitDefinition);
                // Without a converter the text cannot become a trait object, so the trait is left
                // out without any log entry.
                if (converter != null) {
                    traitCollectorProvider.get().addTraits(traitDefinition.getTraitClass(), converter.fromString(parameter));
                }
            }
        }

        chain.doFilter(request, response);
    }

    private Node getPersona(HttpServletRequest request) {
        // The persona parameter name comes from module configuration and gets the same prefix as
        // the trait parameters, matching the key PreviewParameterConverterServiceImpl writes for
        // the persona.
        String prefixedPersonaParameterName = previewUtil.getPrefixedParameterName(previewAppModuleProvider.get().getPersonaParameterName());
        String path = request.getParameter(prefixedPersonaParameterName);
        if (StringUtils.isBlank(path)) {
            return null;
        }
        Node persona = null;
        try {
            // Persona paths are resolved in the personas workspace; a missing node raises a
            // RepositoryException, which is only logged, so the request still proceeds without a
            // persona.
            persona = MgnlContext.getJCRSession("personas").getNode(path);
        } catch (RepositoryException e) {
            log.warn("Persona with path '{}' not found.", path, e);
        }
        return persona;
    }

    private String getParameterFromPersona(Node persona, String parameterName) {
        if (persona == null) {
            return null;
        }
        try {
            if (persona.hasProperty(parameterName)) {
                Collection<String> parameters = new ArrayList<String>();
                Property property = persona.getProperty(parameterName);
                if (property.isMultiple()) {
                    Value[] values = property.getValues();
                    for (Value value : values) {
                        parameters.add(value.getString());
                    }
                } else {
                    parameters.add(property.getString());
                }
                // An empty multi-valued property joins to an empty string, which doFilter treats
                // as blank and skips.
                return StringUtils.join(parameters, MULTI_VALUE_PARAMETER_SEPARATOR);
            } else {
                return null;
            }
        } catch (RepositoryException e) {
            // A read error is logged and reported as no value, so one unreadable property does not
            // stop the remaining traits.
            log.error("Can't get property '{}' from persona '{}'", parameterName, persona, e);
            return null;
        }
    }

}
