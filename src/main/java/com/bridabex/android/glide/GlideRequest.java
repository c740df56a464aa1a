/*
 * Request builder that keeps its own type through a call chain: each method here calls the
 * RequestBuilder method of the same name and casts the returned builder back. It adds no fields,
 * so all request state lives in the superclass and the casts are its only work.
 * GlideRequests.as(Class) creates the instances, and asBitmap, asDrawable and the load helpers
 * there cast to this class on that basis.
 */
package com.bridabex.android.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Overrides the chaining methods of RequestBuilder so each returns GlideRequest<TranscodeType>, keeping
 * chains typed. A cast override throws ClassCastException if the superclass returns an object of
 * another class. The casts cannot check TranscodeType at run time, because generics are erased.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Package-private, so only code in this package, such as GlideRequests.as(Class), can construct
     * a request.
     */
    GlideRequest(com.bumptech.glide.Glide glide, RequestManager requestManager,
                 Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public GlideRequest<TranscodeType> circleCrop() {
        // circleCrop, fitCenter and centerInside each have super set a scaling or cropping
        // transformation, then return the cast builder.
        return (GlideRequest<TranscodeType>) super.circleCrop();
    }

    @Override
    public GlideRequest<TranscodeType> fitCenter() {
        return (GlideRequest<TranscodeType>) super.fitCenter();
    }

    @Override
    public GlideRequest<TranscodeType> centerInside() {
        return (GlideRequest<TranscodeType>) super.centerInside();
    }

    @Override
    public GlideRequest<TranscodeType> error(int theme) {
        // The int goes unchanged to super.error(int), the resource shown when the load fails.
        return (GlideRequest<TranscodeType>) super.error(theme);
    }

    @Override
    public GlideRequest<TranscodeType> clone() {
        // clone keeps the copy's static type as GlideRequest, so a chain started from the copy can
        // keep calling the methods declared here.
        return (GlideRequest<TranscodeType>) super.clone();
    }

    @Override
    public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        // With true, the load uses only cached data and fails instead of fetching when nothing is
        // cached.
        return (GlideRequest<TranscodeType>) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public GlideRequest<TranscodeType> placeholder(int value) {
        // placeholder takes a resource id, shown while the load runs, and passes it straight to
        // super.
        return (GlideRequest<TranscodeType>) super.placeholder(value);
    }

    @Override
    public GlideRequest<TranscodeType> listener(com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        // listener replaces any listeners already set, while addListener below adds one to them,
        // so pick by whether earlier listeners must keep firing.
        return (GlideRequest<TranscodeType>) super.listener(requestListener);
    }

    @Override
    public GlideRequest<TranscodeType> load(Object o) {
        // Returns the result of super.load(o), which may be a clone of this request.
        return (GlideRequest<TranscodeType>) super.load(o);
    }

    @Override
    public GlideRequest<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        // super expects a multiplier from 0 to 1; for example 0.5 on a 200 by 100 target loads at
        // 100 by 50.
        return (GlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public GlideRequest<TranscodeType> diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideRequest<TranscodeType> priority(com.bumptech.glide.Priority priority) {
        return (GlideRequest<TranscodeType>) super.priority(priority);
    }

    @Override
    public GlideRequest<TranscodeType> override(int overrideWidth) {
        // The one-argument override uses the value for both width and height, so override(300)
        // acts like override(300, 300) below.
        return (GlideRequest<TranscodeType>) super.override(overrideWidth);
    }

    @Override
    public GlideRequest<TranscodeType> skipMemoryCache(boolean flag) {
        return (GlideRequest<TranscodeType>) super.skipMemoryCache(flag);
    }

    @Override
    public GlideRequest<TranscodeType> override(int overrideWidth, int overrideHeight) {
        return (GlideRequest<TranscodeType>) super.override(overrideWidth, overrideHeight);
    }

    @Override
    public GlideRequest<TranscodeType> signature(com.bumptech.glide.load.Key key) {
        // The key becomes part of the cache key, so changing it makes the same model a separate
        // cache entry.
        return (GlideRequest<TranscodeType>) super.signature(key);
    }

    @Override
    public <Y> GlideRequest<TranscodeType> set(com.bumptech.glide.load.Option<Y> option, Y value) {
        // The shared type parameter Y ties the value to the option's type, so a mismatched value
        // fails at compile time rather than in super.
        return (GlideRequest<TranscodeType>) super.set(option, value);
    }

    @Override
    public GlideRequest<TranscodeType> decode(Class<?> resourceClass) {
        return (GlideRequest<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    public GlideRequest<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (GlideRequest<TranscodeType>) super.downsample(strategy);
    }

    @Override
    public GlideRequest<TranscodeType> transform(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.transform(transformation);
    }

    /**
     * apply hands any BaseRequestOptions, a GlideRequestOptions included, to super, which combines
     * it with this request's options.
     */
    @SuppressWarnings("unchecked")
    @Override
    public GlideRequest<TranscodeType> apply(com.bumptech.glide.request.BaseRequestOptions<?> options) {
        return (GlideRequest<TranscodeType>) super.apply(options);
    }

    @Override
    public GlideRequest<TranscodeType> transition(com.bumptech.glide.TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        // Like load(Object), this returns the result of super.
        return (GlideRequest<TranscodeType>) super.transition(transitionOptions);
    }

    @Override
    public GlideRequest<TranscodeType> addListener(com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.addListener(requestListener);
    }

    @Override
    public GlideRequest<TranscodeType> load(String string) {
        // Returns the cast result of super.load(string).
        return (GlideRequest<TranscodeType>) super.load(string);
    }

    @Override
    public GlideRequest<TranscodeType> load(Integer model) {
        // The Integer model goes through the cast path, like load(String).
        return (GlideRequest<TranscodeType>) super.load(model);
    }
}
