/* Stand-in for the host CMS API (not the real host): a light combo box; here the plain compatibility ComboBox. */
package info.magnolia.ui.vaadin.lightcombobox;

import com.vaadin.v7.ui.ComboBox;

public class LightComboBox extends ComboBox {
}
