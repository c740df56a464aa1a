/*
 * Saves parsed OPML metadata into three content-provider tables (OPML, sections, podcasts) and
 * rebuilds it as an OpmlContent tree. An insert first clears rows that match the incoming rowId,
 * then writes the OPML row, then each section. It collects every node's values for one bulk insert
 * at the end. Ids parsed from the returned URIs link each child row to its parent. Reading back
 * loads the sections into a map keyed by id, attaches nodes by section id, and sorts the sections
 * by position.
 */
package com.bridabex.android.model

import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.database.Cursor
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.database.OpmlPodcastsTable
import com.bridabex.android.database.OpmlSectionsTable
import com.bridabex.android.database.OpmlTable
import com.bridabex.android.helper.ResourceCloser
import com.bridabex.android.model.`object`.OpmlContentNode
import com.bridabex.android.model.`object`.OpmlContent
import com.bridabex.android.model.`object`.OpmlContentSection
import com.bridabex.android.opml.model.OpmlMetadata
import com.bridabex.android.util.getLongColumn
import rx.Observable
import rx.Single

class SectionedOpmlModel(context: Context) : ContextWrapper(context) {

    companion object {
        @JvmStatic
        fun getInstance(context: Context): SectionedOpmlModel {
            return SectionedOpmlModel(context.applicationContext)
        }
    }

    /**
     * Runs on subscription and emits the new OPML row id, or -1 when the provider returned no
     * usable URI.
     */
    fun insertOpml(opmlContent: OpmlMetadata?): Single<Long> {
        return Single.fromEmitter<Long> {
            if (opmlContent == null) {
                it.onError(IllegalArgumentException())
                return@fromEmitter
            }

            // A non-null rowId is matched against the URL column, and every matching OPML row is
            // removed with its sections and podcasts before the new copy is written.
            if (opmlContent.rowId != null) {
                deleteOpmlByUrl(opmlContent.rowId!!)
            }

            // Save the main opml resource to get the id
            val opmlUri = contentResolver.insert(DatabaseContract.OPML, opmlContent.toContentValues())
            // Holds the new OPML row's id parsed from the URI's last segment; it stays -1 if
            // insert returned null, and a non-numeric segment would throw NumberFormatException.
            var lastModified = -1L
            if (opmlUri != null && opmlUri.lastPathSegment != null) {
                lastModified = opmlUri.lastPathSegment!!.toLong()
            }

            val opmlPodcastsToInsert: ArrayList<ContentValues> = arrayListOf()
            // Section positions follow list order, so the third section gets position 2;
            // SectionIdComparator sorts on this value when reading back.
            opmlContent.sections.forEachIndexed { sectionPosition, section ->
                section.position = sectionPosition
                section.lastModified = lastModified

                // Save all the sections to get their ids
                val sectionsUri = contentResolver.insert(DatabaseContract.OPML_SECTIONS, section.toContentValues())
                // Stays -1 when the section insert yields no URI, and that -1 is then written into
                // the section's nodes.
                var sectionId = -1L
                if (sectionsUri != null && sectionsUri.lastPathSegment != null) {
                    sectionId = sectionsUri.lastPathSegment!!.toLong()
                }

                // Each node gets its index within its section, plus the OPML id and the section
                // id, before its values are queued.
                section.nodes.forEachIndexed { podcastsPosition, node ->
                    node.position = podcastsPosition
                    node.updatedAt = lastModified
                    node.createdAt = sectionId
                    opmlPodcastsToInsert.add(node.toContentValues())
                }

            }

            // Save all the feeds for each node
            val podcastsUri = DatabaseContract.OPML_PODCASTS
            // All sections' nodes go in one bulkInsert after every section row exists; with no
            // nodes the array is empty.
            contentResolver.bulkInsert(podcastsUri, opmlPodcastsToInsert.toTypedArray())
            it.onSuccess(lastModified)
        }
    }

    /**
     * Deletes each OPML row whose URL column equals the argument; a null cursor deletes nothing.
     */
    private fun deleteOpmlByUrl(url: String) {
        val opmlCursor = baseContext.contentResolver.query(DatabaseContract.OPML,
                null,
                OpmlTable.urlColumn + " = ?",
                arrayOf(url),
                null)

        while (opmlCursor?.moveToNext() == true) {
            deleteOpmlById(getLongColumn(opmlCursor, OpmlTable.idColumn))
        }
        ResourceCloser.closeResource(opmlCursor)
    }

    /**
     * Removes the OPML row and then all sections and podcasts whose parent OPML id equals the
     * given id.
     */
    private fun deleteOpmlById(id: Long) {
        baseContext.contentResolver.delete(DatabaseContract.OPML,
                OpmlTable.idColumn + " = ?",
                arrayOf(id.toString()))

        baseContext.contentResolver.delete(DatabaseContract.OPML_SECTIONS,
                OpmlSectionsTable.parentOpmlIdColumn + " = ?",
                arrayOf(id.toString()))

        baseContext.contentResolver.delete(DatabaseContract.OPML_PODCASTS,
                OpmlPodcastsTable.parentOpmlIdColumn + " = ?",
                arrayOf(id.toString()))
    }

    /**
     * Only the first matching OPML row is rebuilt; when none matches, the Single emits null.
     */
    fun getOpmlByUrl(url: String): Single<OpmlContent?> {
        return Single.fromEmitter<OpmlContent?> {
            val cursor = contentResolver.query(DatabaseContract.OPML,
                    null,
                    OpmlTable.urlColumn + " = ?",
                    arrayOf(url),
                    null)

            var opml: OpmlContent? = null
            if (cursor != null && cursor.moveToFirst()) {
                opml = getOpmlBlocking(cursor)
            }

            ResourceCloser.closeResource(cursor)
            it.onSuccess(opml)
        }
    }

    /**
     * Emits the podcasts rows whose parent section column equals sectionId; the subscriber must
     * close the cursor.
     */
    fun getSyncedFeedsFromSection(sectionId: Long): Observable<Cursor?> {
        return Observable.create {
            try {
                it.onNext(baseContext.contentResolver.query(DatabaseContract.OPML_PODCASTS,
                        null,
                        OpmlPodcastsTable.parentSectionColumn + " = ?",
                        arrayOf(sectionId.toString()),
                        null))
                it.onCompleted()
            } catch (e: Exception) {
                it.onError(e)
            }
        }
    }

    /**
     * Runs on the calling thread and issues two more queries, one for sections and one for
     * podcasts, both filtered by the OPML id.
     */
    private fun getOpmlBlocking(opmlCursor: Cursor): OpmlContent? {
        val opml = OpmlContent.fromCursor(opmlCursor)

        val sectionsCursor: Cursor? = contentResolver.query(DatabaseContract.OPML_SECTIONS,
                null,
                OpmlSectionsTable.parentOpmlIdColumn + " = ?",
                arrayOf(opml.id.toString()),
                null)

        // The map is unordered; section order comes only from the sort at the end.
        val orderedSectionList = HashMap<Any?, OpmlContentSection>()
        //read sections
        while (sectionsCursor != null && sectionsCursor.moveToNext()) {
            try {
                val section = OpmlContentSection.fromCursor(sectionsCursor)
                orderedSectionList.put(section.id, section)
            } catch (e: Exception) {
                e.printStackTrace()
                // One section row that fails to parse stops reading, so later sections and their
                // podcasts are left out.
                break
            }
        }
        // Attach every stored feed to the section it belongs to
        ResourceCloser.closeResource(sectionsCursor)
        // Podcasts are sorted by the order column so each section receives its nodes in stored
        // order.
        val podcastsCursor: Cursor? = contentResolver.query(DatabaseContract.OPML_PODCASTS,
                null,
                OpmlPodcastsTable.parentOpmlIdColumn + " = ?",
                arrayOf(opml.id.toString()),
                OpmlPodcastsTable.orderColumn)

        while (podcastsCursor?.moveToNext() == true) {
            var collection: OpmlContentNode? = null
            try {
                collection = OpmlContentNode.fromCursor(podcastsCursor)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (collection != null) {
                // A node whose section id has no loaded section is dropped silently.
                orderedSectionList[collection.sectionId]?.addCollection(collection)
            }
        }
        ResourceCloser.closeResource(podcastsCursor)

        // Sections are added in ascending position order, for example 0, 1, 2, whatever order the
        // map held them in.
        orderedSectionList.values.sortedWith(SectionIdComparator<OpmlContentSection>()).forEach {
            opml.addSection(it)
        }
        return opml
    }

    /**
     * Emits true when the update changed at least one row, otherwise false.
     */
    fun updateNodeWithContentType(id: Long, type: Int): Observable<Boolean> {
        return Observable.create {
            try {
                it.onNext(baseContext.contentResolver.update(DatabaseContract.opmlPodcastUri(id),
                        ContentValues().apply {
                            put(OpmlPodcastsTable.typeColumn, type)
                        },
                        OpmlPodcastsTable.idColumn + " = ?",
                        arrayOf(id.toString())) > 0)
                it.onCompleted()
            } catch (e: Exception) {
                it.onError(e)
            }
        }
    }
}
