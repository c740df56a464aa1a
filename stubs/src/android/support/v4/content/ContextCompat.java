// Stands in for the support library's ContextCompat, which MultiSlider 1.2 calls: support-compat 28.0.0 is served but holds classes androidx.core holds too (android.support.v4.os.ResultReceiver, ...), so it can't stand beside AndroidX; the androidx successor does the work.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {
    public static Drawable getDrawable(Context context, int id) {
        return androidx.core.content.ContextCompat.getDrawable(context, id);
    }
}
