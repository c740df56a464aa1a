package com.bridabex.android.util;

import q.n.c.a_2;

import rx.schedulers.Schedulers;

// Transformers that run the work on the named scheduler and deliver results on the main thread.
public class SchedulerTransformers {

    public static <T> q.e_2.c<T, T> newThreadToMain() {
        return apiObservable -> apiObservable
                .a(a_2.b())
                .b(Schedulers.newThread());
    }


    /**
     * Both steps use a_2.b(), the scheduler the other transformers use for delivery.
     */
    public static <T> q.e_2.c<T, T> mainToMain() {
        return apiObservable -> apiObservable
                .a(a_2.b())
                .b(a_2.b());
    }

    public static <T> q.e_2.c<T, T> ioToMain() {
        return apiObservable -> apiObservable
                .a(a_2.b())
                .b(Schedulers.io());
    }
}
