package info.magnolia.personalization.visitor;

import info.magnolia.personalization.preview.parameter.PreviewParameterConverter;

import org.apache.commons.lang3.EnumUtils;

/**
 * PreviewParameterConverter for {@link Visitor} trait: the parameter is the status name, e.g. "RETURNING".
 */
public class VisitorParameterConverter implements PreviewParameterConverter<Object> {

    /**
     * An unknown name gives a visitor without status, which no {@link VisitorVoter} rule matches.
     */
    @Override
    public Visitor fromString(String serializedValue) {
        return new Visitor(EnumUtils.getEnum(Visitor.Status.class, serializedValue));
    }

    /**
     * A Visitor and the select field's option value (the status name) both give the status name.
     */
    @Override
    public String toString(Object parameterValue) {
        return parameterValue == null ? null : parameterValue.toString();
    }
}
