package info.magnolia.personalization.preview.parameter;

/**
 * Converts a trait to and from its preview request parameter form.
 *
 * @param <T> the trait class
 */
public interface PreviewParameterConverter<T> {

    T fromString(String serializedValue);

    String toString(T parameterValue);
}
