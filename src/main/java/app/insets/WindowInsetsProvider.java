/*
 * Reads the insets of the current window metrics from the WindowManager service and wraps them in
 * an InsetsSnapshot, passing null as the second argument; INSTANCE is the shared instance.
 */
package app.insets;

import android.content.Context;
import android.view.WindowInsets;
import android.view.WindowManager;

import kotlin.jvm.internal.Intrinsics;

import compat.InsetsSnapshot;

public final class WindowInsetsProvider {
    public static final WindowInsetsProvider INSTANCE = new WindowInsetsProvider();

    public final InsetsSnapshot getWindowInsets(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // getCurrentWindowMetrics needs API level 30 or higher.
        WindowInsets windowInsets = context.getSystemService(WindowManager.class).getCurrentWindowMetrics().getWindowInsets();
        Intrinsics.checkNotNullExpressionValue(windowInsets, "context.getSystemService\u2026indowMetrics.windowInsets");
        return InsetsSnapshot.from(windowInsets, null);
    }
}
