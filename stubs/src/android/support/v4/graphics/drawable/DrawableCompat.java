// Stands in for the support library's DrawableCompat, which MultiSlider 1.2 calls: support-compat 28.0.0 is served but holds classes androidx.core holds too, so it can't stand beside AndroidX; the androidx successor does the work.
package android.support.v4.graphics.drawable;

import android.graphics.drawable.Drawable;

public class DrawableCompat {
    public static Drawable wrap(Drawable drawable) {
        return androidx.core.graphics.drawable.DrawableCompat.wrap(drawable);
    }

    public static void setTint(Drawable drawable, int tint) {
        androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, tint);
    }
}
