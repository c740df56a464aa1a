package com.bridabex.android.opml;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Pair;

import com.bridabex.android.helper.CrashReportingKt;
import com.bridabex.android.helper.ResourceCloser;
import com.bridabex.android.model.PodcastModel;
import com.bridabex.android.catalog.Collection2;
import com.bridabex.android.networking.OkHttpClientBuilder;
import com.bridabex.android.opml.model.OpmlFileReader;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.List;

import n.a0;
import n.x;

import q.e_2;

import r.a.a_2;

/**
 * Reads, downloads and writes OPML. Each method emits its result or error through the supplied
 * subscriber.
 */
public class OpmlTransfer {
    /**
     * Parses the whole text in one pass and emits the list of catalog collections. Any exception
     * from reading or converting goes to onError.
     */
    e_2<List<Collection2>> parseOpml(final String opmlText) {
        return e_2.a((e_2.a_2<List<Collection2>>) s -> {
            StringReader reader = new StringReader(opmlText);
            OpmlFileReader fileReader = new OpmlFileReader();

            try {
                s.onNext(Collection2.fromOpmlMetadata(fileReader.readOpmlFile(reader)));
            } catch (Exception e) {
                s.onError(e);
            }
            s.onCompleted();
        });
    }

    /**
     * Emits the whole response body as one string. The request runs through execute() on the
     * subscribing thread, and only an IOException is routed to onError.
     */
    e_2<String> fetchOpml(final Uri uri) {
        return e_2.a((e_2.a_2<String>) s -> {
            x client = OkHttpClientBuilder.buildClient();
            a0.a_2 builder = new a0.a_2();
            builder.b(uri.toString());
            a0 request = builder.a();
            try {
                s.onNext(client.a(request).execute().a().string());
            } catch (IOException e) {
                s.onError(e);
            }
            s.onCompleted();
        });
    }

    /**
     * Writes every followed podcast to uri, opened in "w" mode, and emits (true, number written)
     * on success. Any exception is sent to crash reporting, logged and passed to onError.
     */
    e_2<Pair<Boolean, Integer>> exportOpml(final Context context, final Uri uri) {
        return PodcastModel.getInstance(context).getFollowedFeeds()
                .b(podcasts -> e_2.a((e_2.a_2<Pair<Boolean, Integer>>) s -> {
                    ParcelFileDescriptor fd = null;
                    FileOutputStream fos = null;
                    OutputStreamWriter writer = null;

                    try {
                        fd = context.getContentResolver().openFileDescriptor(uri, "w");
                        if (fd != null) {
                            fos = new FileOutputStream(fd.getFileDescriptor());
                            writer = new OutputStreamWriter(fos);
                            OpmlFileWriter opmlWriter = new OpmlFileWriter();
                            opmlWriter.writeOpmlFile(podcasts, writer);
                            s.onNext(new Pair<>(true, podcasts.size()));
                            s.onCompleted();
                        } else {
                            // openFileDescriptor may return null. Throwing here sends that case
                            // down the same error path.
                            throw new IllegalStateException("ParcelFileDescriptor is null");
                        }
                    } catch (Exception e) {
                        CrashReportingKt.logException(context, e);
                        a_2.b(e, "Error in exportOpml");
                        s.onError(e);
                    } finally {
                        // Runs on success and failure alike. Any of the three may still be null
                        // here.
                        ResourceCloser.closeResources(fd, fos, writer);
                    }
                }));
    }
}
