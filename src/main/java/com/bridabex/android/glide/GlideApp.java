package com.bridabex.android.glide;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Entry point to Glide that hands out this app's GlideRequests, as Glide's annotation processor
 * would generate it for the app's module.
 */
public final class GlideApp {
    private GlideApp() {
    }

    public static Glide get(Context context) {
        return Glide.get(context);
    }

    /**
     * The cast holds because GeneratedAppGlideModuleImpl makes Glide build GlideRequests.
     */
    public static GlideRequests with(Context context) {
        return (GlideRequests) Glide.with(context);
    }
}
