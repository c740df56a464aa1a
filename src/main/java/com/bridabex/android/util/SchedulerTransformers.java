package com.bridabex.android.util;

import rx.android.schedulers.AndroidSchedulers;

import rx.schedulers.Schedulers;

// Transformers that run the work on the named scheduler and deliver results on the main thread.
public class SchedulerTransformers {

    public static <T> rx.Observable.Transformer<T, T> newThreadToMain() {
        return apiObservable -> apiObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread());
    }


    /**
     * Both steps use AndroidSchedulers.mainThread(), the scheduler the other transformers use for delivery.
     */
    public static <T> rx.Observable.Transformer<T, T> mainToMain() {
        return apiObservable -> apiObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    public static <T> rx.Observable.Transformer<T, T> ioToMain() {
        return apiObservable -> apiObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }
}
