package com.bridabex.android.playback;

import com.bridabex.android.model.DownloadModel;

import q.o.o_2;

/**
 * Maps an Integer position to the result of removeDownload. Input of any other type fails the
 * cast.
 */
public final class ItemLookupFunction implements o_2 {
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
