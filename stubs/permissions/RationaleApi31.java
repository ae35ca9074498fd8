/* Stand-in for AndroidX's permission rationale helper (not served): asks the activity. */
package permissions;

import android.app.Activity;

public final class RationaleApi31 {
    public static boolean shouldShowRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
