/* Stand-in for AndroidX's WindowLayoutInfo (not served): the window's display features. */
package windowinfo;

import java.util.List;

public final class WindowLayoutState {
    public final List<Object> displayFeatures;

    public WindowLayoutState(List<Object> displayFeatures) {
        this.displayFeatures = displayFeatures;
    }

    @Override
    public String toString() {
        return "WindowLayoutState" + displayFeatures;
    }
}
