package info.magnolia.personalization.preview.parameter;

import info.magnolia.context.Context;
import info.magnolia.objectfactory.Components;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.jcr.PropertyType;
import javax.jcr.RepositoryException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link PreviewParameterConverter} implementation for {@link Date} objects.
 * When generating request parameter value from the {@link Date} it is in the "yyyy-MM-dd-HH-mm-ss" format.
 * When converting the request parameter value back to {@link Date} it is assumed that it is either in "yyyy-MM-dd-HH-mm-ss" format, is a long timestamp value
 * or it is a {@link String} representation of {@link javax.jcr.PropertyType}.DATE type object.
 */
public class DateParameterConverter implements PreviewParameterConverter<Date> {

    private final Logger log = LoggerFactory.getLogger(DateParameterConverter.class);

    /**
     * Any digit string without a leading zero is read as epoch milliseconds and checked first. For
     * example, "1500000000000" becomes a Date. A digit string beyond the long range throws
     * NumberFormatException.
     */
    private static final Pattern timestampPattern = Pattern.compile("[1-9][0-9]*");

    private static final Pattern datePattern = Pattern.compile("\\d{4}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d{2}");

    /**
     * SimpleDateFormat keeps mutable state and uses the default time zone, so one converter
     * instance should not format or parse from several threads at once.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    private final Context context;

    @Inject
    public DateParameterConverter(Context context) {
        this.context = context;
    }

    @Deprecated
    public DateParameterConverter() {
        this(Components.getComponent(Context.class));
    }

    /**
     * Tries three forms in order: timestamp, the "yyyy-MM-dd-HH-mm-ss" pattern, then the JCR DATE
     * string form. Returns null when parsing fails or the repository cannot build the value.
     */
    @Override
    public Date fromString(String string) {
        if (timestampPattern.matcher(string).matches()) {
            return new Date(Long.parseLong(string));
        }
        try {
            if (datePattern.matcher(string).matches()) {
                return dateFormat.parse(string);
            }
            // Parsing is done by the value factory of the "personas" session, so a repository
            // session must be available in the context.
            return context.getJCRSession("personas").getValueFactory().createValue(string, PropertyType.DATE).getDate().getTime();
        } catch (ParseException e) {
            // ignored, null is returned
        } catch (RepositoryException e) {
            log.error("Can't resolve date from {}", string);
        }
        return null;
    }

    @Override
    public String toString(Date object) {
        // A null argument fails instanceof, so null comes back instead of an exception.
        if (object instanceof Date) {
            return dateFormat.format(object);
        } else {
            return null;
        }
    }
}
