/*
 * Multi-value form field for choosing segments that refuses a set of segments in which one entry
 * repeats another or lies above or below another in the same tree. initContent puts a captioned
 * introductory label above the entries and keeps its text in step with the number of entries
 * through a value change listener. isValid compares every pair of entry fields through validate,
 * which resolves both identifiers to nodes and checks path equality and ancestry. getErrorMessage
 * swaps in a translated message whenever that check fails, so the form shows the hierarchy error
 * without a separate validator.
 */
package info.magnolia.personalization.segmentation.app;

import com.vaadin.server.ErrorMessage;
import com.vaadin.server.UserError;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Component;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.PropertysetItem;
import com.vaadin.v7.ui.AbstractField;
import com.vaadin.v7.ui.Label;

import info.magnolia.cms.i18n.I18nContentSupport;
import info.magnolia.context.MgnlContext;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.jcr.util.NodeUtil;
import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.personalization.SegmentIdentifierGenerator;
import info.magnolia.repository.RepositoryManager;
import info.magnolia.ui.api.i18n.I18NAuthoringSupport;
import info.magnolia.ui.form.field.MultiField;
import info.magnolia.ui.form.field.definition.MultiValueFieldDefinition;
import info.magnolia.ui.form.field.factory.FieldFactoryFactory;

import java.util.List;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

import org.apache.commons.lang3.StringUtils;

/**
 * Custom {@link info.magnolia.ui.form.field.MultiField} which validates if selected items can be apart of the same
 * {@link info.magnolia.ui.form.field.MultiField} or if it is a hierarchy.
 */
public class SegmentationMultiField extends MultiField {

    private static final String FIELD_ERROR_MESSAGE = "personalization-segmentation-app.dialogs.generic.fields.assignedSegments.validator.errorMessage";

    private SimpleTranslator i18n;
    private Label introductoryLabel;
    private final RepositoryManager repositoryManager;

    /**
     * @deprecated use {@link #SegmentationMultiField(MultiValueFieldDefinition, FieldFactoryFactory, I18NAuthoringSupport, ComponentProvider, Item, SimpleTranslator, RepositoryManager)} instead.
     */
    @Deprecated
    public SegmentationMultiField(MultiValueFieldDefinition definition, FieldFactoryFactory fieldFactoryFactory, I18nContentSupport i18nContentSupport, ComponentProvider componentProvider, Item relatedFieldItem, SimpleTranslator i18n) {
        // Fetches the authoring support and repository manager from the component provider; the
        // I18nContentSupport argument is not passed on.
        this(definition, fieldFactoryFactory, componentProvider.getComponent(I18NAuthoringSupport.class), componentProvider, relatedFieldItem, i18n, componentProvider.getComponent(RepositoryManager.class));
    }

    public SegmentationMultiField(MultiValueFieldDefinition definition, FieldFactoryFactory fieldFactoryFactory, I18NAuthoringSupport i18NAuthoringSupport, ComponentProvider componentProvider, Item relatedFieldItem, SimpleTranslator i18n, RepositoryManager repositoryManager) {
        super(definition, fieldFactoryFactory, componentProvider, relatedFieldItem, i18NAuthoringSupport);
        this.repositoryManager = repositoryManager;
        this.i18n = i18n;
    }

    @Override
    protected Component initContent() {
        // The cast relies on the parent building an ordered layout, so the label can be placed in
        // front of the entries.
        AbstractOrderedLayout layout = (AbstractOrderedLayout) super.initContent();
        introductoryLabel = new Label(i18n.translate("personalization-integration.chooseAudience.tabMain.mgnl-assignedSegments.introductoryLabel"));
        introductoryLabel.setStyleName("introduction");
        introductoryLabel.setSizeUndefined();
        introductoryLabel.setCaption(i18n.translate("personalization-integration.chooseAudience.tabMain.mgnl-assignedSegments.label"));
        // The field's own caption is cleared and shown on the label instead, so the caption sits
        // above the introductory text rather than appearing twice.
        setCaption(null);
        layout.addComponentAsFirst(introductoryLabel);
        // The hint is recalculated whenever entries are added or removed.
        addValueChangeListener(new Property.ValueChangeListener() {

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                updateCompositionHint();

            }
        });
        // Sets the hint once for the initial value, before any change event fires.
        updateCompositionHint();
        return layout;
    }

    /**
     * Updates the related label text depending on the number of items in {@link PropertysetItem}.
     */
    private void updateCompositionHint() {
        PropertysetItem value = (PropertysetItem) getPropertyDataSource().getValue();
        // The text shows only with two or more entries; one or none clears it, so a single segment
        // gets no explanation.
        if (value.getItemPropertyIds().size() > 1) {
            introductoryLabel.setValue(i18n.translate("personalization-integration.chooseAudience.tabMain.mgnl-assignedSegments.introductoryLabel"));
        } else {
            introductoryLabel.setValue(null);
        }
    }

    /**
     *
     * @return {code true} - if not items are in a same hierarchy, self referencing.
     */
    @Override
    public boolean isValid() {
        // Each ordered pair is checked, so with three entries validate runs six times; the first
        // failing pair ends the search.
        List<AbstractField<PropertysetItem>> fields = getFields(this, false);
        for (AbstractField<PropertysetItem> field1 : fields) {
            for (AbstractField<PropertysetItem> field2 : fields) {
                // Skips comparing a field with itself, which would otherwise always fail the
                // same-path test.
                if (field1.equals(field2))
                    continue;
                // The converted value is the stored identifier, which carries both the workspace
                // and the node identifier.
                boolean isValid = validate((String) field1.getConvertedValue(), (String) field2.getConvertedValue());
                if (!isValid) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     *
     * @param id1
     * @param id2
     * @return {code true} - if not items are in a same hierarchy, self referencing
     */
    private boolean validate(String id1, String id2) {
        String workspace1 = SegmentIdentifierGenerator.getWorkspace(id1);
        String workspace2 = SegmentIdentifierGenerator.getWorkspace(id2);
        // Segments from different workspaces, or from a workspace the repository does not have,
        // cannot be related and are accepted without a lookup.
        if (StringUtils.equals(workspace1, workspace2) && repositoryManager.hasWorkspace(workspace1)) {
            try {
                Session session = MgnlContext.getJCRSession(workspace1);
                Node node1 = session.getNodeByIdentifier(SegmentIdentifierGenerator.getId(id1));
                Node node2 = session.getNodeByIdentifier(SegmentIdentifierGenerator.getId(id2));
                // Two entries pointing at the same node are rejected, so duplicates fail
                // validation.
                if (node1.getPath().equals(node2.getPath()))
                    return false;
                // Checking ancestry in both directions rejects "/visitors" together with
                // "/visitors/returning" no matter which entry comes first.
                if (NodeUtil.getAncestors(node1).contains(node2))
                    return false;
                if (NodeUtil.getAncestors(node2).contains(node1))
                    return false;
            } catch (RepositoryException e) {
                // An identifier that no longer resolves to a node makes the whole field invalid
                // rather than being ignored.
                return false;
            }
        }
        return true;
    }

    @Override
    public ErrorMessage getErrorMessage() {
        ErrorMessage errorMessage = super.getErrorMessage();
        // Runs the full pairwise check again on every call, and replaces any message from the
        // parent with the translated hierarchy error.
        if (!isValid()) {
            errorMessage = new UserError(i18n.translate(FIELD_ERROR_MESSAGE));
        }

        return errorMessage;
    }
}
