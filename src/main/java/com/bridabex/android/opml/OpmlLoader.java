package com.bridabex.android.opml;

import android.content.Context;
import android.text.TextUtils;

import com.bridabex.android.model.FeaturedOpmlModel;
import com.bridabex.android.catalog.Bookmark;
import com.bridabex.android.opml.model.OpmlMetadata;
import com.bridabex.android.opml.model.SectionedOpmlReader;

/**
 * Loads a Bookmark from the first usable source. A non-empty sourceUrl is used first; an empty
 * sourcePath means the cached featured OPML; otherwise sourcePath is used.
 */
public class OpmlLoader extends g.m.b.a_2<Bookmark> {

    /**
     * The hash of the Class object stays the same for the life of the process but is not
     * guaranteed across runs.
     */
    public static final int loaderId = OpmlLoader.class.hashCode();

    private final String sourcePath;
    private final String sourceUrl;

    private Bookmark result;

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
    public Bookmark z() {
        // sourceUrl takes precedence even when sourcePath is also set.
        if (!TextUtils.isEmpty(sourceUrl)) {
            OpmlMetadata result = SectionedOpmlReader.loadFeaturedOpml(SectionedOpmlReader.getProgramUrl(sourceUrl), null);
            return result != null ? Bookmark.fromMetadata(result) : null;
        }

        if (TextUtils.isEmpty(sourcePath)) {
            Bookmark result = FeaturedOpmlModel.getInstance(f()).getFeaturedOpmlFromDb();
            // On a cache miss, a sync is requested and the cache read again. The result can still
            // be null.
            if (result == null) {
                FeaturedOpmlModel.getInstance(f()).syncFeaturedOpml();
                result = FeaturedOpmlModel.getInstance(f()).getFeaturedOpmlFromDb();
            }
            return result;
        }

        OpmlMetadata result = SectionedOpmlReader.loadFeaturedOpml(SectionedOpmlReader.getUrlKey(sourcePath), null);
        return result != null ? Bookmark.fromMetadata(result) : null;
    }

    @Override
    public void b(Bookmark result) {
        if (i()) return;

        // Kept so that p() can redeliver it. When nothing is kept, p() calls e() instead.
        this.result = result;

        if (j()) {
            super.b(result);
        }
    }

    @Override
    protected void o() {
        q();
        if (result != null) {
            result = null;
        }
    }

    @Override
    protected void p() {
        if (result != null) {
            b(result);
        } else {
            e();
        }
    }
}
