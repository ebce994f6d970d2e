/*
 * Supplies the server's current time as the Date trait for each request. Neither the request nor
 * the response is read, so the value is simply the moment detect runs.
 */
package info.magnolia.personalization.date.system;

import info.magnolia.personalization.trait.AbstractTraitDetectorFilter;
import info.magnolia.personalization.trait.TraitCollector;
import info.magnolia.personalization.trait.TraitDetectionException;

import java.util.Date;

import javax.inject.Provider;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Date detector.
 *
 */
public class DateDetectorFilter extends AbstractTraitDetectorFilter<Date> {

    public DateDetectorFilter(Provider<TraitCollector> traitCollectorProvider) {
        super(traitCollectorProvider);
    }

    @Override
    protected Date detect(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws TraitDetectionException {
        // A new Date is created on every call, so each request gets its own timestamp.
        return new Date();
    }

    @Override
    protected Class<Date> getTraitClass() {
        return Date.class;
    }

}
