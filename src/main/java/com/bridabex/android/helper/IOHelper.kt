package com.bridabex.android.helper

import android.annotation.TargetApi
import android.app.ActivityManager
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.system.Os
import rx.Observable
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream

class IOHelper {

  companion object {

    @JvmStatic
    fun isLowRamDevice(context: Context): Boolean {
      return isLowRamDevice(context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
    }

    /**
     * The limit is half of cache usage plus free space, capped at 500 MiB. For example, 100 MB
     * cached and 300 MB free gives 200 MB.
     */
    fun cacheSizeLimit(context: Context): Long {
      val currentDirSize = directorySize(context.cacheDir, true)
      // at most 500 MB
      return Math.min((currentDirSize + availableStorageBytes()) / 2, 524288000L)
    }

    @JvmStatic
    fun isLowRamDevice(am: ActivityManager): Boolean {
      // KitKat and later use the ActivityManager flag. Before that, only versions older than
      // Honeycomb count as low RAM.
      return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        am.isLowRamDevice
      } else {
        Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
      }
    }

    @JvmStatic
    fun fileExists(filename: String?): Boolean {
      if (filename != null) {
        val realPath = Uri.parse(filename).path
        val file = File(realPath!!)
        return file.exists()
      }
      return false
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun linkFile(oldPath: String, newPath: String): Boolean {
      val oldPathResolved = oldPath.replace("file://", "")
      val newPathResolved = newPath.replace("file://", "")
      var failed = false
      try {
        Os.link(oldPathResolved, newPathResolved)
      } catch (e: Exception) {
        timber.log.Timber.e(e, "Error renaming file %s to %s", oldPathResolved, newPathResolved)
        failed = true
      }
      return !failed
    }

    fun moveFile(oldPath: String, newPath: String): Boolean {
      var ok = false
      var error: Exception? = null
      // Os.link exists only from Lollipop, so older devices start with the rename.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        try {
          ok = linkFile(oldPath, newPath)
        } catch (e: Exception) {
          error = e
        }
      }
      // Each fallback runs only when the previous step returned false or threw.
      if (!ok) {
        try {
          ok = renameFile(oldPath, newPath)
        } catch (e: Exception) {
          error = e
        }
      }
      if (!ok) {
        try {
          ok = copyFile(oldPath, newPath)
        } catch (e: Exception) {
          error = e
        }
      }
      // A single error is logged, and only when all three strategies have failed.
      if (!ok) {
        if (error != null) {
          logExceptionToApp(Exception("Download could not be relocated", error))
        } else {
          logExceptionToApp(Exception("Download could not be relocated"))
        }
      }
      return ok
    }

    /** A plain path or a file:// URI, as a file:// URI. */
    fun toFilePath(path: String): String = if (path.startsWith("file://")) path else "file://$path"

    fun renameFile(oldPath: String, newPath: String): Boolean {
      var failed = false
      val oldPathResolved = oldPath.replace("file://", "")
      val newPathResolved = newPath.replace("file://", "")
      try {
        // renameTo reports many failures by returning false instead of throwing, so false is
        // treated as failure too.
        val renamed = File(oldPathResolved).renameTo(File(newPathResolved))
        if (!renamed) {
          failed = true
        }
      } catch (e: Exception) {
        timber.log.Timber.e(e, "Error renaming file %s to %s", oldPathResolved, newPathResolved)
        failed = true
      }


      return !failed
    }

    /**
     * Returns false when the delete is refused or throws. A thrown exception is logged, not
     * rethrown.
     */
    fun deleteFile(file: File): Boolean {
      var deleted = false
      try {
        deleted = file.delete()
      } catch (e: Exception) {
        timber.log.Timber.e(e, "Error deleting file %s", file)
      }

      return deleted
    }

    fun deleteFile(filename: String): Boolean {
      var deleted = false
      try {
        deleted = File(filename).delete()
      } catch (e: Exception) {
        timber.log.Timber.e(e, "Error deleting file %s", filename)
      }

      return deleted
    }

    fun stripStoragePrefix(path: String): String {
      // Keeps everything from the first "/storage" on, so "/mnt/storage/x" becomes "/storage/x".
      // If "/storage" is absent, indexOf gives -1 and substring throws.
      return path.substring(path.indexOf("/storage"))
    }

    /**
     * listFiles returns null for a non-directory or on an I/O error, which yields 0. Entries that
     * are neither files nor directories add 0, and subdirectories add 0 unless recurse is set.
     */
    fun directorySize(dir: File, recurse: Boolean): Long {
      var size: Long = 0
      val files = dir.listFiles()
      files?.filterNotNull()?.forEach {
        val fileSize: Long
        if (it.isDirectory) {
          if (recurse) {
            fileSize = directorySize(it, recurse)
          } else {
            fileSize = 0
          }
        } else if (it.isFile) {
          fileSize = it.length()
        } else {
          fileSize = 0
        }
        size += fileSize
      }
      return size
    }

    private fun availableStorageBytes(): Long {
      val stat = StatFs(Environment.getDataDirectory().path)
      val blockSize: Long
      val availableBlocks: Long

      // The long getters need API 18. Older versions widen the int values first, so the
      // multiplication is done in Long.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        blockSize = stat.blockSizeLong
        availableBlocks = stat.availableBlocksLong
      } else {
        blockSize = stat.blockSize.toLong()
        availableBlocks = stat.availableBlocks.toLong()
      }

      return availableBlocks * blockSize
    }

    fun copyFile(oldPath: String, newPath: String): Boolean {
      val oldPathResolved = oldPath.replace("file://", "")
      val newPathResolved = newPath.replace("file://", "")
      try {
        // use closes both streams even when reading or writing throws. The loop ends when read
        // returns -1 at end of stream.
        FileInputStream(oldPathResolved).use { src ->
          FileOutputStream(newPathResolved).use { dst ->
            val buf = ByteArray(1024)
            var read = src.read(buf)
            while (read > 0) {
              dst.write(buf, 0, read)
              read = src.read(buf)
            }
          }
        }
        return true
      } catch (e: Exception) {
        timber.log.Timber.e(e, "Error copying file %s to %s", oldPathResolved, newPathResolved)
      }
      return false
    }

    /**
     * readLine drops line terminators, so lines are joined with nothing between them: "a\nb"
     * becomes "ab". On an error it logs and returns whatever was read, and it always closes the
     * stream.
     */
    fun readStream(inputStream: InputStream): String {
      var line: String? = null
      val streamDataBuilder = StringBuilder(32768)
      var bufferedReader: BufferedReader? = null
      try {
        bufferedReader = BufferedReader(InputStreamReader(inputStream))
        // The lambda assigns the next line and returns it, standing in for an assignment inside
        // the while condition.
        while ({ line = bufferedReader.readLine(); line }() != null) {
          streamDataBuilder.append(line)
        }
      } catch (e: Exception) {
        timber.log.Timber.e(e)
      } finally {
        ResourceCloser.closeResources(inputStream, bufferedReader)
      }
      return streamDataBuilder.toString()
    }

    @Throws(Exception::class)
    fun backupDatabase(context: Context) {
      val dbName = "takoyaki.db"
      val dbPackageName = "com.bridabex.android"

      val currentDB = File("/data/data/" + dbPackageName + "/databases/" + dbName)
      var int: FileInputStream? = null
      var out: OutputStream? = null
      try {
        // getExternalFilesDir can return null when shared storage is unavailable, and the !! then
        // throws.
        val sd = context.getExternalFilesDir(null)!!
        val backupLocation = File(sd.toString() + "/logs")
        val backupDB = File(backupLocation, "takoyaki.db")

        if (!backupLocation.exists()) {
          backupLocation.mkdir()
        }

        int = FileInputStream(currentDB)
        out = FileOutputStream(backupDB)
        val buf = ByteArray(1024)
        var read = int.read(buf)
        while (read > 0) {
          out.write(buf, 0, read)
          read = int.read(buf)
        }
        out.flush()
      } finally {
        ResourceCloser.closeResources(out, int)
      }
    }

  }

  /**
   * Emits one string of all lines joined without separators, then completes. If the resolver
   * returns no stream, it completes without emitting. Failures go to onError, and the reading runs
   * on whichever thread subscribes.
   */
  fun readTextFromUri(context: Context, uri: Uri): Observable<String> {
    return Observable.create { subscriber ->
      var inputStream: InputStream? = null
      var line: String? = null
      val streamDataBuilder = StringBuilder(1024)
      var bufferedReader: BufferedReader? = null
      try {
        inputStream = context.contentResolver.openInputStream(uri)
        if(inputStream != null) {
        bufferedReader = BufferedReader(InputStreamReader(inputStream))
        while ({ line = bufferedReader.readLine(); line }() != null) {
          streamDataBuilder.append(line)
        }
          subscriber.onNext(streamDataBuilder.toString())
        }
        subscriber.onCompleted()
      } catch (e: Exception) {
          subscriber.onError(e)
      } finally {
        ResourceCloser.closeResources(inputStream,bufferedReader)
      }
    }
  }
}
