package info.magnolia.personalization.segmentation.app.form.field;

import info.magnolia.ui.form.field.definition.SelectFieldDefinition;

/**
 * Definition for {@link SegmentSelectFieldFactory}.
 */
public class SegmentSelectFieldDefinition extends SelectFieldDefinition {
}
