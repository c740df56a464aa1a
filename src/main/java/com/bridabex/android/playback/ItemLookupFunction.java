/*
 * Rx mapping function that casts each incoming value to an Integer position and returns what
 * DownloadModel.removeDownload gives for it; a non-Integer input fails with ClassCastException.
 */
package com.bridabex.android.playback;

import com.bridabex.android.model.DownloadModel;

import rx.functions.Func1;

public final class ItemLookupFunction implements Func1 {
    private final DownloadModel downloadModel;

    public ItemLookupFunction(DownloadModel downloadModel) {
        this.downloadModel = downloadModel;
    }

    @Override
    public final Object call(Object p) {
        Integer position = (Integer) p;
        return downloadModel.removeDownload(position);
    }
}
