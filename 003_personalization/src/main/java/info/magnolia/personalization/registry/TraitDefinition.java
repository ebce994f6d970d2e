/*
 * Plain mutable bean holding one trait's configuration, with no logic of its own.
 * TraitDefinitionRegistry keys these beans by name. StorageAwareTraitCollector scans them to find
 * where a trait's value is kept, matching traitClass and reading traitStorageClass. Every field
 * starts as null or false and is filled only through its setter.
 */
package info.magnolia.personalization.registry;

import info.magnolia.personalization.preview.parameter.PreviewParameterConverter;
import info.magnolia.personalization.trait.storage.TraitStorage;
import info.magnolia.ui.form.field.definition.FieldDefinition;

/**
 * A trait as configured under /modules/*&#47;traits: its class, preview converter, storage and fields.
 */
public class TraitDefinition {

    /**
     * Key in TraitDefinitionRegistry; a later definition with the same name replaces an earlier
     * one there.
     */
    private String name;
    /**
     * Compared with equals against the class given to the collector, so a subclass or superclass
     * of the trait's class does not match this definition.
     */
    private Class traitClass;
    private Class<? extends PreviewParameterConverter> converterClass;
    /**
     * When null, StorageAwareTraitCollector skips this definition and keeps looking, falling back
     * to request-local storage if no other match has a storage class.
     */
    private Class<? extends TraitStorage> traitStorageClass;
    private boolean defaultPreviewTrait;
    private FieldDefinition valueField;
    private FieldDefinition ruleField;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Class getTraitClass() {
        return traitClass;
    }

    public void setTraitClass(Class traitClass) {
        this.traitClass = traitClass;
    }

    public Class<? extends PreviewParameterConverter> getConverterClass() {
        return converterClass;
    }

    public void setConverterClass(Class<? extends PreviewParameterConverter> converterClass) {
        this.converterClass = converterClass;
    }

    public Class<? extends TraitStorage> getTraitStorageClass() {
        return traitStorageClass;
    }

    public void setTraitStorageClass(Class<? extends TraitStorage> traitStorageClass) {
        this.traitStorageClass = traitStorageClass;
    }

    public boolean isDefaultPreviewTrait() {
        return defaultPreviewTrait;
    }

    public void setDefaultPreviewTrait(boolean defaultPreviewTrait) {
        this.defaultPreviewTrait = defaultPreviewTrait;
    }

    public FieldDefinition getValueField() {
        return valueField;
    }

    public void setValueField(FieldDefinition valueField) {
        this.valueField = valueField;
    }

    public FieldDefinition getRuleField() {
        return ruleField;
    }

    public void setRuleField(FieldDefinition ruleField) {
        this.ruleField = ruleField;
    }
}
