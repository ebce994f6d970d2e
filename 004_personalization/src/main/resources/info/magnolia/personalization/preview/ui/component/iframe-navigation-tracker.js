window.info_magnolia_personalization_preview_ui_component_IFrameNavigationTracker = function () {
    var connector = this;
    // load does not bubble, so it is caught on the way down to the frame's iframe
    this.getElement(this.getParentId()).addEventListener("load", function (event) {
        var path = null;
        try {
            path = event.target.contentWindow.location.pathname.replace(/\.[^./]*$/, "");
        } catch (e) {
            // a page of another origin cannot be read
        }
        connector.navigated(String(path));
    }, true);
};
