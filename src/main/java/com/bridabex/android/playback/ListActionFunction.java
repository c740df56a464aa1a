/*
 * Stateless rx mapping function, shared through one instance, that passes a list to
 * PlaybackService.processList and returns that same list so the chain continues with it.
 */
package com.bridabex.android.playback;

import java.util.List;

import rx.functions.Func1;

public final class ListActionFunction implements Func1 {
    public static final ListActionFunction INSTANCE = new ListActionFunction();

    private ListActionFunction() {}

    @Override
    public final Object call(Object p) {
        List list = (List) p;
        PlaybackService.processList(list);
        return list;
    }
}
