/*
 * Converts strings to and from zlib-compressed UTF-8 bytes, and null input maps to an empty result
 * in either direction. Each direction works through one shared scratch buffer, locked while in
 * use, so concurrent calls in the same direction run one at a time.
 */
package com.bridabex.android.util

import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import java.util.zip.DataFormatException
import java.util.zip.Deflater
import java.util.zip.Inflater

private val utf8Charset = Charset.forName("UTF-8")

// Shared buffers; access is guarded by synchronizing on each buffer
private val deflateBuffer = ByteArray(512 * 1024)
private val inflateBuffer = ByteArray(2 * 1024 * 1024)

fun String?.compress(): ByteArray {
    if (this == null) {
        return ByteArray(0)
    }
    val input = this.toByteArray(utf8Charset)
    val deflater = Deflater()
    deflater.setInput(input)
    deflater.finish()

    // A single deflate call fills the 512 KiB buffer, and the copy keeps only the bytes produced.
    synchronized(deflateBuffer) {
        val compressedSize = deflater.deflate(deflateBuffer)
        deflater.end()
        return deflateBuffer.copyOf(compressedSize)
    }
}

fun ByteArray?.decompress(): String {
    if (this == null) {
        return ""
    }
    val inflater = Inflater()
    inflater.setInput(this)

    synchronized(inflateBuffer) {
        try {
            val output = ByteArrayOutputStream()
            while (!inflater.finished()) {
                val resultLength = inflater.inflate(inflateBuffer)
                // No output while the inflater wants input or a dictionary means the data ran out,
                // so the loop keeps what was decoded so far.
                if (resultLength == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break
                }
                output.write(inflateBuffer, 0, resultLength)
            }
            inflater.end()
            return String(output.toByteArray(), utf8Charset)
        } catch (e: DataFormatException) {
            inflater.end()
            return ""
        }
    }
}
