// Stands in for the support library's ContextCompat (not on Maven Central), which MultiSlider 1.2 calls: its androidx successor does the work.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {
    public static Drawable getDrawable(Context context, int id) {
        return androidx.core.content.ContextCompat.getDrawable(context, id);
    }
}
