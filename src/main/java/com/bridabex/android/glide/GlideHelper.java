/*
 * Static entry points to Glide: the process-wide Glide instance, and a context's request manager
 * cast to GlideRequests.
 */
package com.bridabex.android.glide;

import android.content.Context;

public final class GlideHelper {

    public static com.bumptech.glide.Glide getGlide(Context context) {
        return com.bumptech.glide.Glide.get(context);
    }

    public static GlideRequests getGlideRequests(Context context) {
        return (GlideRequests) com.bumptech.glide.Glide.with(context);
    }
}
