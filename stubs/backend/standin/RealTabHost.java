// Part of the Robolectric host stand-in: Robolectric's own TabHost shadows keep each tab's indicator
// aside and add it to the TabHost itself; these shadows let the real TabHost code run, so the tabs sit
// in their TabWidget as on a device.
package standin;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
