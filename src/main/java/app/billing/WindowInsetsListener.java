/*
 * Sets the view's padding to the current window insets so its content stays clear of the system
 * bars and the display cutout, and, on API 30 and later, the on-screen keyboard. The insets are
 * returned unchanged.
 */
package app.billing;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import kotlin.jvm.internal.Intrinsics;

public final class WindowInsetsListener implements View.OnApplyWindowInsetsListener {
    @Override // android.view.View.OnApplyWindowInsetsListener
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        Intrinsics.checkNotNullParameter(v, "v");
        Intrinsics.checkNotNullParameter(insets, "insets");
        // From API 30 the typed getInsets call merges the three inset types into one set of edges.
        // Older versions fall back to the system-window inset getters.
        if (Build.VERSION.SDK_INT >= 30) {
            Insets inset = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout() | WindowInsets.Type.ime());
            Intrinsics.checkNotNullExpressionValue(inset, "getInsets(...)");
            v.setPadding(inset.left, inset.top, inset.right, inset.bottom);
            // Returning the insets unconsumed lets child views still receive them.
            return insets;
        }
        v.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        return insets;
    }
}
