/*
 * Builds the date trait's rule field from its bootstrapped config definition and checks that the
 * composite field is valid only when its three sub-fields are all filled or all empty, with a
 * fixed error message otherwise. collect gathers the leaf fields in layout order, and the test
 * addresses them by that index.
 */
package info.magnolia.personalization.date.system;

import static org.junit.Assert.*;

import info.magnolia.context.MgnlContext;
import info.magnolia.jcr.node2bean.Node2BeanProcessor;
import info.magnolia.module.ModuleManager;
import info.magnolia.objectfactory.Components;
import info.magnolia.repository.RepositoryManager;
import info.magnolia.ui.form.field.definition.FieldDefinition;
import info.magnolia.ui.form.field.factory.FieldFactoryFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import com.vaadin.server.UserError;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.v7.data.util.PropertysetItem;
import com.vaadin.v7.ui.AbstractField;

public class DateTraitFieldTest {

    /**
     * Walks the tree depth first: a component that is a field is collected and not descended into,
     * and other containers are searched recursively.
     */
    private static void collect(HasComponents parent, List<AbstractField<Object>> fields) {
        for (Component child : parent) {
            if (child instanceof AbstractField) {
                fields.add((AbstractField<Object>) child);
            } else if (child instanceof HasComponents) {
                collect((HasComponents) child, fields);
            }
        }
    }

    @Test
    public void validWhenAllOrNoSubFieldsAreFilled() throws Exception {
        RepositoryManager.reset();
        Components.setComponentProvider(null);
        MgnlContext.setInstance(null);
        ModuleManager.install("personalization-integration");
        ModuleManager.install("personalization-traits");
        // Node2BeanProcessor turns the config node into a definition bean; the cast fails unless
        // the configured class is DateTraitFieldDefinition.
        DateTraitFieldDefinition definition = (DateTraitFieldDefinition) new Node2BeanProcessor().toBean(
                MgnlContext.getJCRSession("config").getNode("/modules/personalization-traits/traits/date/ruleField"), FieldDefinition.class);
        FieldFactoryFactory factories = Components.getComponent(FieldFactoryFactory.class);
        DateTraitField field = (DateTraitField) factories.createFieldFactory(definition, new PropertysetItem()).createField();
        List<AbstractField<Object>> subFields = new ArrayList<>();
        collect(field, subFields);
        assertEquals(3, subFields.size());
        assertTrue(field.isValid());

        // Filling only the second field makes the field invalid with the all-or-nothing message.
        // Adding a date in the first field and "DAYS" in the third makes it valid again, with no
        // error.
        subFields.get(1).setValue("3");
        assertFalse(field.isValid());
        assertEquals(new UserError("Fill in all date fields, or leave them all empty.").getFormattedHtmlMessage(), field.getErrorMessage().getFormattedHtmlMessage());

        subFields.get(0).setValue(new Date());
        subFields.get(2).setValue("DAYS");
        assertTrue(field.isValid());
        assertNull(field.getErrorMessage());

        subFields.get(2).setValue("empty");
        assertFalse(field.isValid());
    }
}
