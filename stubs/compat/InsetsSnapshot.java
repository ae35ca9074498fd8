/* Stand-in for AndroidX's WindowInsetsCompat (not served): wraps the platform insets it is given. */
package compat;

import android.view.View;
import android.view.WindowInsets;

public final class InsetsSnapshot {
    public final WindowInsets insets;

    private InsetsSnapshot(WindowInsets insets) {
        this.insets = insets;
    }

    public static InsetsSnapshot from(WindowInsets insets, View view) {
        return new InsetsSnapshot(insets);
    }

    @Override
    public String toString() {
        return String.valueOf(insets);
    }
}
