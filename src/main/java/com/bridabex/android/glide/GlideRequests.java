package com.bridabex.android.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.k_2;
import com.bumptech.glide.o.m_2;

public class GlideRequests extends k_2 {

    public GlideRequests(com.bumptech.glide.c glide, com.bumptech.glide.o.h_2 lifecycle, m_2 requestTracker, Context context) {
        super(glide, lifecycle, requestTracker, context);
    }

    /**
     * Builds GlideRequest instances directly. The casts in e(), f(), loadString and loadInteger
     * hold only if the superclass creates its requests through this method.
     */
    @Override
    public <ResourceType> GlideRequest<ResourceType> a(Class<ResourceType> resourceClass) {
        return new GlideRequest<>(a, this, resourceClass, b);
    }

    @Override
    public GlideRequest<Bitmap> e() {
        return (GlideRequest<Bitmap>) super.e();
    }

    @Override
    public GlideRequest<Drawable> f() {
        return (GlideRequest<Drawable>) super.f();
    }

    /**
     * These are named wrappers over the overloaded super.a(String) and super.a(Integer), so
     * callers need no cast.
     */
    public GlideRequest<Drawable> loadString(String i) {
        return (GlideRequest<Drawable>) super.a(i);
    }

    public GlideRequest<Drawable> loadInteger(Integer value) {
        return (GlideRequest<Drawable>) super.a(value);
    }


    // Options that are not GlideRequestOptions are wrapped into one before being applied.
    @SuppressWarnings("unchecked")
    @Override
    protected void a(com.bumptech.glide.r.h_2 options) {
        if (options instanceof GlideRequestOptions) {
            super.a(options);
        } else {
            super.a(new GlideRequestOptions().a(options));
        }
    }
}
