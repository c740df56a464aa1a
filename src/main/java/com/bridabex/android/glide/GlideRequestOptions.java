package com.bridabex.android.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.j_2;
import com.bumptech.glide.load.resource.bitmap.l_2;

/**
 * Every chaining override narrows the return type to GlideRequestOptions, so a chain stays typed
 * without casts at the call site. Each cast holds only while the superclass returns this instance
 * or another of the same runtime class; otherwise it throws ClassCastException.
 */
public final class GlideRequestOptions extends com.bumptech.glide.r.h_2 implements Cloneable {
    @Override
    public GlideRequestOptions D() {
        // Unlike the other overrides, the result of super.D() is dropped and this same instance is
        // returned.
        super.D();
        return this;
    }

    @Override
    public GlideRequestOptions E() {
        return (GlideRequestOptions) super.E();
    }

    @Override
    public GlideRequestOptions F() {
        return (GlideRequestOptions) super.F();
    }

    @Override
    public GlideRequestOptions G() {
        return (GlideRequestOptions) super.G();
    }

    @Override
    public GlideRequestOptions c(int theme) {
        return (GlideRequestOptions) super.c(theme);
    }

    @Override
    public GlideRequestOptions clone() {
        // The cast holds only while the superclass clone keeps the runtime class.
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public GlideRequestOptions b(boolean flag) {
        return (GlideRequestOptions) super.b(flag);
    }

    @Override
    public GlideRequestOptions b(int value) {
        return (GlideRequestOptions) super.b(value);
    }

    @Override
    public GlideRequestOptions b() {
        return (GlideRequestOptions) super.b();
    }

    @Override
    public GlideRequestOptions a(float sizeMultiplier) {
        return (GlideRequestOptions) super.a(sizeMultiplier);
    }

    @Override
    public GlideRequestOptions a(j_2 strategy) {
        return (GlideRequestOptions) super.a(strategy);
    }

    @Override
    public GlideRequestOptions a(com.bumptech.glide.h_2 priority) {
        return (GlideRequestOptions) super.a(priority);
    }

    @Override
    public GlideRequestOptions a(int overrideWidth) {
        return (GlideRequestOptions) super.a(overrideWidth);
    }

    @Override
    public GlideRequestOptions a(boolean flag) {
        return (GlideRequestOptions) super.a(flag);
    }

    @Override
    public GlideRequestOptions a(int overrideWidth, int overrideHeight) {
        return (GlideRequestOptions) super.a(overrideWidth, overrideHeight);
    }

    @Override
    public GlideRequestOptions a(com.bumptech.glide.load.f_2 key) {
        return (GlideRequestOptions) super.a(key);
    }

    @Override
    public <Y> GlideRequestOptions a(com.bumptech.glide.load.g_2<Y> option, Y value) {
        return (GlideRequestOptions) super.a(option, value);
    }

    @Override
    public GlideRequestOptions a(Class<?> resourceClass) {
        return (GlideRequestOptions) super.a(resourceClass);
    }

    @Override
    public GlideRequestOptions a(Bitmap.CompressFormat format) {
        return (GlideRequestOptions) super.a(format);
    }

    @Override
    public GlideRequestOptions a(com.bumptech.glide.load.b decodeFormat) {
        return (GlideRequestOptions) super.a(decodeFormat);
    }

    @Override
    public GlideRequestOptions a(l_2 strategy) {
        return (GlideRequestOptions) super.a(strategy);
    }

    @Override
    public GlideRequestOptions a(com.bumptech.glide.load.l_2<Bitmap> transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    @Override
    public GlideRequestOptions a(com.bumptech.glide.r.a_2<?> options) {
        // GlideRequests calls this on a fresh instance to turn any other h_2 options into a
        // GlideRequestOptions.
        return (GlideRequestOptions) super.a(options);
    }

    @Override
    public GlideRequestOptions a() {
        return (GlideRequestOptions) super.a();
    }
}
