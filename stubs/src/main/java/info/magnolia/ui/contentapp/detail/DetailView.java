/* Stand-in for the host CMS API (not the real host): the detail view of a content app; here only its view types. */
package info.magnolia.ui.contentapp.detail;

public interface DetailView {

    enum ViewType {
        VIEW, EDIT
    }
}
