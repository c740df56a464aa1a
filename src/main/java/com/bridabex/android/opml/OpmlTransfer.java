/*
 * Moves OPML between text, the network and a file, each step wrapped in an rx Observable whose
 * work runs when it is subscribed. parseOpml turns text into content nodes, fetchOpml downloads
 * text with a generic OkHttp client, and exportOpml writes the followed podcasts to a content URI.
 * OpmlService chains the first two for import and calls the third for export.
 */
package com.bridabex.android.opml;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Pair;

import com.bridabex.android.helper.CrashReportingKt;
import com.bridabex.android.helper.ResourceCloser;
import com.bridabex.android.model.PodcastModel;
import com.bridabex.android.model.object.OpmlContentNode;
import com.bridabex.android.networking.OkHttpClientBuilder;
import com.bridabex.android.opml.model.OpmlFileReader;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.List;

import okhttp3.Request;
import okhttp3.OkHttpClient;

import rx.Observable;

import timber.log.Timber;

public class OpmlTransfer {
    /**
     * The whole text is read in one pass and the full node list is emitted as a single item; any
     * reader or conversion exception goes to onError.
     */
    Observable<List<OpmlContentNode>> parseOpml(final String opmlText) {
        return Observable.create((Observable.OnSubscribe<List<OpmlContentNode>>) s -> {
            StringReader reader = new StringReader(opmlText);
            OpmlFileReader fileReader = new OpmlFileReader();

            try {
                s.onNext(OpmlContentNode.fromOpmlMetadata(fileReader.readOpmlFile(reader)));
            } catch (Exception e) {
                s.onError(e);
            }
            s.onCompleted();
        });
    }

    Observable<String> fetchOpml(final Uri uri) {
        return Observable.create((Observable.OnSubscribe<String>) s -> {
            // A fresh client and request are built on each subscription.
            OkHttpClient client = OkHttpClientBuilder.buildGenericClient();
            Request.Builder builder = new Request.Builder();
            builder.url(uri.toString());
            Request request = builder.build();
            try (okhttp3.Response response = client.newCall(request).execute()) {
                // Any status outside 200–299 becomes an IOException so it reaches onError like a
                // network failure; on success the body is read fully into one string, and the
                // response is closed by the try block.
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " for " + uri);
                s.onNext(response.body().string());
            } catch (IOException e) {
                s.onError(e);
            }
            s.onCompleted();
        });
    }

    /**
     * Writes every followed podcast to uri, opened in "wt" mode, and emits (true, number written)
     * on success. Any exception is sent to crash reporting, logged and passed to onError.
     */
    Observable<Pair<Boolean, Integer>> exportOpml(final Context context, final Uri uri) {
        return PodcastModel.getInstance(context).getFollowedFeeds()
                .flatMap(podcasts -> Observable.create((Observable.OnSubscribe<Pair<Boolean, Integer>>) s -> {
                    ParcelFileDescriptor fd = null;
                    FileOutputStream fos = null;
                    OutputStreamWriter writer = null;

                    try {
                        // Mode "wt" opens for writing with truncation, so an existing file is
                        // replaced rather than appended to.
                        fd = context.getContentResolver().openFileDescriptor(uri, "wt");
                        if (fd != null) {
                            fos = new FileOutputStream(fd.getFileDescriptor());
                            writer = new OutputStreamWriter(fos);
                            OpmlFileWriter opmlWriter = new OpmlFileWriter();
                            opmlWriter.writeOpmlFile(podcasts, writer);
                            s.onNext(new Pair<>(true, podcasts.size()));
                            s.onCompleted();
                        } else {
                            // A null descriptor is turned into an exception so that it takes the
                            // same logging and onError path as other failures.
                            throw new IllegalStateException("ParcelFileDescriptor is null");
                        }
                    } catch (Exception e) {
                        CrashReportingKt.logException(context, e);
                        Timber.e(e, "Error in exportOpml");
                        s.onError(e);
                    } finally {
                        // Runs after success or failure; resources still null from an early
                        // failure are passed as null.
                        ResourceCloser.closeResources(fd, fos, writer);
                    }
                }));
    }
}
