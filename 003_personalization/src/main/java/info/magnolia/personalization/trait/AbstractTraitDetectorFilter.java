/*
 * Base for servlet filters that each detect one trait per request. doFilter calls the subclass's
 * detect and, when it returns a value, stores that value in the TraitCollector under
 * getTraitClass. A TraitDetectionException is logged as a warning and the request goes on.
 * Subclasses supply only detect and getTraitClass.
 */
package info.magnolia.personalization.trait;

import info.magnolia.cms.filters.OncePerRequestAbstractMgnlFilter;

import java.io.IOException;

import javax.inject.Provider;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Filter that detects one trait per request and adds it to the {@link TraitCollector}; the chain always goes on.
 *
 * @param <T> the trait class
 */
public abstract class AbstractTraitDetectorFilter<T> extends OncePerRequestAbstractMgnlFilter {

    private static final Logger log = LoggerFactory.getLogger(AbstractTraitDetectorFilter.class);

    /**
     * A provider, not an instance, so the collector is looked up on each doFilter call.
     */
    private final Provider<TraitCollector> traitCollectorProvider;

    protected AbstractTraitDetectorFilter(Provider<TraitCollector> traitCollectorProvider) {
        this.traitCollectorProvider = traitCollectorProvider;
    }

    @Override
    public void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
        try {
            T trait = detect(request, response);
            // Null means nothing was detected: nothing is written, so a value already held for
            // this trait, for example in session storage, stays as it was.
            if (trait != null) {
                traitCollectorProvider.get().addTraits(getTraitClass(), trait);
            }
        } catch (TraitDetectionException e) {
            log.warn("Unable to detect trait {}", getTraitClass().getName(), e);
        }
        chain.doFilter(request, response);
    }

    protected abstract T detect(HttpServletRequest request, HttpServletResponse response) throws TraitDetectionException;

    protected abstract Class<T> getTraitClass();
}
