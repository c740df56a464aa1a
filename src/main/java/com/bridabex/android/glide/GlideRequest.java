package com.bridabex.android.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.j_2;
import com.bumptech.glide.k_2;
import com.bumptech.glide.load.resource.bitmap.l_2;

/**
 * Overrides the chaining methods of j_2 so each returns GlideRequest<TranscodeType>, keeping
 * chains typed. A cast override throws ClassCastException if the superclass returns an object of
 * another class. The casts cannot check TranscodeType at run time, because generics are erased.
 */
public class GlideRequest<TranscodeType> extends j_2<TranscodeType> implements Cloneable {
    /**
     * Package-private, so only code in this package, such as GlideRequests.a(Class), can construct
     * a request.
     */
    GlideRequest(com.bumptech.glide.c glide, k_2 requestManager,
                 Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public GlideRequest<TranscodeType> E() {
        return (GlideRequest<TranscodeType>) super.E();
    }

    @Override
    public GlideRequest<TranscodeType> F() {
        return (GlideRequest<TranscodeType>) super.F();
    }

    @Override
    public GlideRequest<TranscodeType> G() {
        return (GlideRequest<TranscodeType>) super.G();
    }

    @Override
    public GlideRequest<TranscodeType> c(int theme) {
        return (GlideRequest<TranscodeType>) super.c(theme);
    }

    @Override
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest<TranscodeType>) super.clone();
    }

    @Override
    public GlideRequest<TranscodeType> b(boolean flag) {
        return (GlideRequest<TranscodeType>) super.b(flag);
    }

    @Override
    public GlideRequest<TranscodeType> b(int value) {
        return (GlideRequest<TranscodeType>) super.b(value);
    }

    @Override
    public GlideRequest<TranscodeType> b(com.bumptech.glide.r.g_2<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.b(requestListener);
    }

    @Override
    public GlideRequest<TranscodeType> b(Object o) {
        // The result of super.b(o) is dropped and this request is returned, so the caller always
        // keeps this same instance.
        super.b(o);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> a(float sizeMultiplier) {
        return (GlideRequest<TranscodeType>) super.a(sizeMultiplier);
    }

    @Override
    public GlideRequest<TranscodeType> a(com.bumptech.glide.load.engine.j_2 strategy) {
        return (GlideRequest<TranscodeType>) super.a(strategy);
    }

    @Override
    public GlideRequest<TranscodeType> a(com.bumptech.glide.h_2 priority) {
        return (GlideRequest<TranscodeType>) super.a(priority);
    }

    @Override
    public GlideRequest<TranscodeType> a(int overrideWidth) {
        return (GlideRequest<TranscodeType>) super.a(overrideWidth);
    }

    @Override
    public GlideRequest<TranscodeType> a(boolean flag) {
        return (GlideRequest<TranscodeType>) super.a(flag);
    }

    @Override
    public GlideRequest<TranscodeType> a(int overrideWidth, int overrideHeight) {
        return (GlideRequest<TranscodeType>) super.a(overrideWidth, overrideHeight);
    }

    @Override
    public GlideRequest<TranscodeType> a(com.bumptech.glide.load.f_2 key) {
        return (GlideRequest<TranscodeType>) super.a(key);
    }

    @Override
    public <Y> GlideRequest<TranscodeType> a(com.bumptech.glide.load.g_2<Y> option, Y value) {
        return (GlideRequest<TranscodeType>) super.a(option, value);
    }

    @Override
    public GlideRequest<TranscodeType> a(Class<?> resourceClass) {
        return (GlideRequest<TranscodeType>) super.a(resourceClass);
    }

    @Override
    public GlideRequest<TranscodeType> a(l_2 strategy) {
        return (GlideRequest<TranscodeType>) super.a(strategy);
    }

    @Override
    public GlideRequest<TranscodeType> a(com.bumptech.glide.load.l_2<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.a(transformation);
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequest<TranscodeType> a(com.bumptech.glide.r.a_2<?> options) {
        return (GlideRequest<TranscodeType>) super.a(options);
    }

    @Override
    public GlideRequest<TranscodeType> a(com.bumptech.glide.l_2<?, ? super TranscodeType> transitionOptions) {
        // Like b(Object), this returns this request, not the result of super.
        super.a(transitionOptions);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> a(com.bumptech.glide.r.g_2<TranscodeType> requestListener) {
        super.a(requestListener);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> a(String string) {
        // Returns this request rather than casting the result of super.a(string).
        super.a(string);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> a(Integer model) {
        // The Integer model goes through the cast path, unlike a(String), which returns this
        // request.
        return (GlideRequest<TranscodeType>) super.a(model);
    }
}
