package info.magnolia.personalization.templating;

import info.magnolia.rendering.template.TemplateDefinition;

/**
 * Template definition that can switch personalization off for its components ({@code personalizable} false).
 */
public class PersonalizationTemplateDefinition extends TemplateDefinition {

    private Boolean personalizable;

    public Boolean getPersonalizable() {
        return personalizable;
    }

    public void setPersonalizable(Boolean personalizable) {
        this.personalizable = personalizable;
    }
}
