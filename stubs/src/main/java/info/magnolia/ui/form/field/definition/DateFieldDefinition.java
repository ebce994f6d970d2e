/* Stand-in for the host CMS API (not the real host): a date field, with the time of day if {@code time} is set. */
package info.magnolia.ui.form.field.definition;

public class DateFieldDefinition extends ConfiguredFieldDefinition {

    private boolean time;

    public boolean isTime() {
        return time;
    }

    public void setTime(boolean time) {
        this.time = time;
    }
}
