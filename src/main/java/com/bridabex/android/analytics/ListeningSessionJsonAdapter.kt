/*
 * Converts ListeningSession objects to and from JSON objects through Moshi, using per-field
 * adapters taken from the supplied Moshi instance at construction. Reading matches keys by index
 * against a fixed name list, collects values into locals, then builds the session and checks the
 * required fields. Writing emits the same nine keys, so its output can be read back.
 */
package com.bridabex.android.analytics

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ListeningSessionJsonAdapter(moshi: Moshi) : JsonAdapter<ListeningSession>() {

  /**
   * Positions here are the indices selectName returns, so the when branches 0–8 depend on this
   * order; inserting a name shifts every branch after it.
   */
  private val options = JsonReader.Options.of("mShowTitle",
      "mEpisodeTitle",
      "mPodcastProgramId",
      "mEpisodeGuid",
      "mPointerPodcastGuid",
      "mPointerEpisodeGuid",
      "mSessionOrigin",
      "mPlayMethod",
      "sessionSpan")

  /**
   * One adapter serves all four required text fields.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      setOf(), "mShowTitle")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      setOf(), "mPointerPodcastGuid")

  private val sessionOriginAdapter: JsonAdapter<ListeningSession.SessionOrigin> =
      moshi.adapter(ListeningSession.SessionOrigin::class.java, setOf(), "mSessionOrigin")

  private val playMethodAdapter: JsonAdapter<ListeningSession.PlayMethod> =
      moshi.adapter(ListeningSession.PlayMethod::class.java, setOf(), "mPlayMethod")

  private val nullableSessionSpanAdapter: JsonAdapter<SessionSpan?> =
      moshi.adapter(SessionSpan::class.java, setOf(), "sessionSpan")

  override fun fromJson(reader: JsonReader): ListeningSession {
    reader.beginObject()
    var mShowTitle: String? = null
    var mEpisodeTitle: String? = null
    var mPodcastProgramId: String? = null
    var mEpisodeGuid: String? = null
    var mPointerPodcastGuid: String? = null
    var mPointerEpisodeGuid: String? = null
    var mSessionOrigin: ListeningSession.SessionOrigin? = null
    var mPlayMethod: ListeningSession.PlayMethod? = null
    var sessionSpan: SessionSpan? = null
    // Tells an absent sessionSpan key apart from an explicit null: absent keeps the constructor's
    // value, while null replaces it.
    var sessionSpan_set = false
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for a required field throws at once instead of waiting for the
        // missing-property check; a repeated key overwrites the earlier value.
        0 -> mShowTitle = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("mShowTitle", "mShowTitle", reader)
        1 -> mEpisodeTitle = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("mEpisodeTitle", "mEpisodeTitle", reader)
        2 -> mPodcastProgramId = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("mPodcastProgramId", "mPodcastProgramId", reader)
        3 -> mEpisodeGuid = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("mEpisodeGuid", "mEpisodeGuid", reader)
        // For these optional pointers, a null value and an absent key both leave the local null.
        4 -> mPointerPodcastGuid = nullableStringAdapter.fromJson(reader)
        5 -> mPointerEpisodeGuid = nullableStringAdapter.fromJson(reader)
        6 -> mSessionOrigin = sessionOriginAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("mSessionOrigin", "mSessionOrigin", reader)
        7 -> mPlayMethod = playMethodAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("mPlayMethod", "mPlayMethod", reader)
        8 -> {
          sessionSpan = nullableSessionSpanAdapter.fromJson(reader)
          sessionSpan_set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue discards the whole value, including nested objects or arrays, so reading
          // resumes at the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any required field still null here never appeared in the input and raises missingProperty;
    // for example, an object lacking mPlayMethod fails only after all other keys were read.
    return ListeningSession(
        mShowTitle ?: throw Util.missingProperty("mShowTitle", "mShowTitle", reader),
        mEpisodeTitle ?: throw Util.missingProperty("mEpisodeTitle", "mEpisodeTitle", reader),
        mPodcastProgramId ?: throw Util.missingProperty("mPodcastProgramId", "mPodcastProgramId", reader),
        mEpisodeGuid ?: throw Util.missingProperty("mEpisodeGuid", "mEpisodeGuid", reader),
        mPointerPodcastGuid,
        mPointerEpisodeGuid,
        mSessionOrigin ?: throw Util.missingProperty("mSessionOrigin", "mSessionOrigin", reader),
        mPlayMethod ?: throw Util.missingProperty("mPlayMethod", "mPlayMethod", reader)
    ).apply {
      // For example, "sessionSpan":null sets null, while omitting the key leaves whatever
      // ListeningSession assigns by default.
      this.sessionSpan = if (sessionSpan_set) sessionSpan else this.sessionSpan
    }
  }

  override fun toJson(writer: JsonWriter, value_: ListeningSession?) {
    // Null sessions are rejected here; callers that need null output wrap this adapter with
    // nullSafe().
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("mShowTitle")
    stringAdapter.toJson(writer, value_.showTitle)
    writer.name("mEpisodeTitle")
    stringAdapter.toJson(writer, value_.episodeTitle)
    writer.name("mPodcastProgramId")
    stringAdapter.toJson(writer, value_.podcastProgramId)
    writer.name("mEpisodeGuid")
    stringAdapter.toJson(writer, value_.episodeGuid)
    // A null here is written as JSON null or dropped, depending on the writer's serializeNulls
    // setting.
    writer.name("mPointerPodcastGuid")
    nullableStringAdapter.toJson(writer, value_.pointerPodcastGuid)
    writer.name("mPointerEpisodeGuid")
    nullableStringAdapter.toJson(writer, value_.pointerEpisodeGuid)
    writer.name("mSessionOrigin")
    sessionOriginAdapter.toJson(writer, value_.sessionOrigin)
    writer.name("mPlayMethod")
    playMethodAdapter.toJson(writer, value_.playMethod)
    writer.name("sessionSpan")
    nullableSessionSpanAdapter.toJson(writer, value_.sessionSpan)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(ListeningSession)"
}
