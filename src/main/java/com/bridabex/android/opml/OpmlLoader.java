/*
 * Runs one OPML load on a background thread for a loader manager and keeps the result so that a
 * restarted loader hands it back instead of loading again. loadInBackground picks the source and
 * converts reader metadata to OpmlContent, while deliverResult, onStartLoading and onReset keep
 * the kept result in step with the loader's started and reset states.
 */
package com.bridabex.android.opml;

import android.content.Context;
import android.text.TextUtils;

import com.bridabex.android.model.FeaturedOpmlModel;
import com.bridabex.android.model.object.OpmlContent;
import com.bridabex.android.opml.model.OpmlMetadata;
import com.bridabex.android.opml.model.SectionedOpmlReader;

/**
 * Loads an OpmlContent from the first usable source. A non-empty sourceUrl is used first; an empty
 * sourcePath means the cached featured OPML; otherwise sourcePath is used.
 */
public class OpmlLoader extends androidx.loader.content.AsyncTaskLoader<OpmlContent> {

    /**
     * Taken from the class hash, so every instance shares one id within a process run.
     */
    public static final int loaderId = OpmlLoader.class.hashCode();

    private final String sourcePath;
    private final String sourceUrl;

    private OpmlContent result;

    public OpmlLoader(Context context) {
        this(context, null, null);
    }

    public OpmlLoader(Context context, String sourcePath) {
        this(context, sourcePath, null);
    }

    public OpmlLoader(Context context, String sourcePath, String sourceUrl) {
        super(context);
        this.sourcePath = sourcePath;
        this.sourceUrl = sourceUrl;
    }

    @Override
    public OpmlContent loadInBackground() {
        if (!TextUtils.isEmpty(sourceUrl)) {
            // A URL source goes through getProgramUrl before loading, and a null from the reader
            // gives a null result.
            OpmlMetadata result = SectionedOpmlReader.loadFeaturedOpml(SectionedOpmlReader.getProgramUrl(sourceUrl), null);
            return result != null ? OpmlContent.fromMetadata(result) : null;
        }

        if (TextUtils.isEmpty(sourcePath)) {
            // The cached copy is read first; only when it is missing does a sync run, followed by
            // one more read, and if that read is still null then null is returned.
            OpmlContent result = FeaturedOpmlModel.getInstance(getContext()).getFeaturedOpmlFromDb();
            if (result == null) {
                FeaturedOpmlModel.getInstance(getContext()).syncFeaturedOpml();
                result = FeaturedOpmlModel.getInstance(getContext()).getFeaturedOpmlFromDb();
            }
            return result;
        }

        // A path source is mapped through getUrlKey, not getProgramUrl, before the same load and
        // null handling.
        OpmlMetadata result = SectionedOpmlReader.loadFeaturedOpml(SectionedOpmlReader.getUrlKey(sourcePath), null);
        return result != null ? OpmlContent.fromMetadata(result) : null;
    }

    @Override
    public void deliverResult(OpmlContent result) {
        // Once reset, the result is dropped, so a load that finishes late never reaches the
        // caller.
        if (isReset()) return;

        // Kept so that onStartLoading() can redeliver it. When nothing is kept, onStartLoading() calls forceLoad() instead.
        this.result = result;

        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    @Override
    protected void onReset() {
        // Clearing the kept result makes the next onStartLoading force a fresh load.
        onStopLoading();
        if (result != null) {
            result = null;
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }
}
