package com.bridabex.android.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.RequestManagerTreeNode;

public class GlideRequests extends RequestManager {

    public GlideRequests(com.bumptech.glide.Glide glide, com.bumptech.glide.manager.Lifecycle lifecycle, RequestManagerTreeNode requestTracker, Context context) {
        super(glide, lifecycle, requestTracker, context);
    }

    /**
     * Builds GlideRequest instances directly. The casts in asBitmap(), asDrawable(), loadString and loadInteger
     * hold only if the superclass creates its requests through this method.
     */
    @Override
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass) {
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    @Override
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    /**
     * These are named wrappers over the overloaded super.load(String) and super.load(Integer), so
     * callers need no cast.
     */
    public GlideRequest<Drawable> loadString(String i) {
        return (GlideRequest<Drawable>) super.load(i);
    }

    public GlideRequest<Drawable> loadInteger(Integer value) {
        return (GlideRequest<Drawable>) super.load(value);
    }


    // Options that are not GlideRequestOptions are wrapped into one before being applied.
    @SuppressWarnings("unchecked")
    @Override
    protected void setRequestOptions(com.bumptech.glide.request.RequestOptions options) {
        if (options instanceof GlideRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new GlideRequestOptions().apply(options));
        }
    }
}
