package info.magnolia.personalization.segmentation.app;

import info.magnolia.ui.form.field.definition.MultiValueFieldDefinition;

/**
 * Custom definition of {@link info.magnolia.ui.form.field.MultiField}.
 */
public class SegmentationMultiValueFieldDefinition extends MultiValueFieldDefinition {
}
