/*
 * Builds the options of a select field from the segments currently held by the segment registry,
 * so the choices follow the registry instead of fixed configuration. The injected registry is kept
 * for the life of the factory and is read each time options are requested. The definition and
 * related item go unchanged to the base select field factory.
 */
package info.magnolia.personalization.segmentation.app.form.field;

import com.vaadin.v7.data.Item;

import info.magnolia.personalization.Segment;
import info.magnolia.personalization.registry.segment.SegmentRegistry;
import info.magnolia.ui.form.field.definition.SelectFieldOptionDefinition;
import info.magnolia.ui.form.field.factory.SelectFieldFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Field to choose segment - based on {@link SegmentRegistry}.
 */
public class SegmentSelectFieldFactory extends SelectFieldFactory<SegmentSelectFieldDefinition> {

    private final SegmentRegistry<Segment> segmentRegistry;

    @Inject
    public SegmentSelectFieldFactory(SegmentRegistry segmentRegistry, SegmentSelectFieldDefinition definition, Item relatedFieldItem) {
        super(definition, relatedFieldItem);
        this.segmentRegistry = segmentRegistry;
    }

    @Override
    public List<SelectFieldOptionDefinition> getSelectFieldOptionDefinition() {
        final List<SelectFieldOptionDefinition> options = new ArrayList<>();

        // Copies the registry's segments into a new list before looping, so the loop works on a
        // snapshot; an empty registry yields an empty option list.
        List<Segment> segments = new ArrayList<>(segmentRegistry.getSegments());

        for (Segment segment : segments) {
            SelectFieldOptionDefinition option = new SelectFieldOptionDefinition();
            // Each option stores the segment id as its value and the segment label as its caption,
            // so a saved choice holds the id.
            option.setValue(segment.getId());
            option.setLabel(segment.getLabel());
            options.add(option);
        }

        return options;
    }

}
