package info.magnolia.personalization.preview.parameter.service;

import com.vaadin.v7.data.Item;

import java.util.Map;

/**
 * Service for converting Item with preview parameters to map with parameters or Item from map.
 */
public interface PreviewParameterConverterService {

    /**
     * Converts {@link com.vaadin.v7.data.Item} with preview parameters to map with parameters.
     *
     * @param item input
     * @return map with preview parameters
     */
    Map<String, String> getPreviewParametersFromItem(Item item);

    /**
     * Converts map with preview parameters to Item.
     *
     * @param parameters input
     * @return item with preview parameters
     */
    Item getItemFromPreviewParameters(Map<String, String> parameters);
}
