package com.bridabex.android.database

import android.app.backup.BackupDataInput
import android.app.backup.BackupDataOutput
import android.app.backup.FullBackupDataOutput
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.os.ParcelFileDescriptor
import com.bridabex.android.helper.IOHelper as FileUtils
import com.bridabex.android.helper.logException
import org.jetbrains.anko.db.dropTable
import timber.log.Timber
import java.io.File

/**
 * Class is responsible for backing up and restoring Takoyaki database. It copies database file and
 * scrubs it of the download information.
 */
class BackupAgent : android.app.backup.BackupAgent() {
    var context: Context? = null
    private val originalDatabaseName = "takoyaki.db"
    private val backupDatabaseName = "takoyaki_backup.db"
    private lateinit var originalDatabasePath: String
    private lateinit var backupDatabasePath: String
    private lateinit var originalDatabaseFile: File
    private lateinit var backupDatabaseFile: File
    private var backupDatabase: SQLiteDatabase? = null

    /**
     * The lateinit paths are resolved here, so every other callback relies on onCreate having run
     * first.
     */
    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        originalDatabasePath = context!!.getDatabasePath(originalDatabaseName).absolutePath
        backupDatabasePath = context!!.getDatabasePath(backupDatabaseName).absolutePath
        originalDatabaseFile = File(originalDatabasePath)
        backupDatabaseFile = File(backupDatabasePath)
    }

    /**
     * Note - for API 23+, when doing backup, we choose to backup the whole file
     */
    override fun onBackup(oldState: ParcelFileDescriptor?, data: BackupDataOutput?,
                          newState: ParcelFileDescriptor?) {
    }

    /**
     * Note - for API 23+, when doing backup, we choose to backup the whole file
     */
    override fun onRestore(data: BackupDataInput?, appVersionCode: Int, newState: ParcelFileDescriptor?) {
    }

    /**
     * Handles backups of the whole database file for Android API 23+
     * Copies original database to backup file and scrubs the downloads table in there.
     */
    override fun onFullBackup(data: FullBackupDataOutput?) {
        Timber.d("onFullBackUp was called")
        if (data != null) {
            // Only API 23+ copies and scrubs. Older versions still fall through to super
            // unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The quota is only available from API 26.
                    Timber.d("Got request to perform full backup with quota " + data.quota)
                } else {
                    Timber.d("Got request to perform full backup")
                }
                // The copy is scrubbed instead of the live database. If the copy fails, the backup
                // file is left as it was. The live database writes ahead to its -wal file, so that is
                // checkpointed into the file first.
                val liveDatabase = DatabaseHelper(context!!).writableDatabase
                liveDatabase.rawQuery("pragma wal_checkpoint(FULL);", null).use { it.moveToFirst() }
                liveDatabase.close()
                val copySuccess = FileUtils.copyFile(originalDatabaseFile.path, backupDatabaseFile.path)
                Timber.d("db copy success: " + copySuccess)
                if (copySuccess) {
                    backupDatabase = SQLiteDatabase.openOrCreateDatabase(backupDatabasePath,
                            null, null)
                    scrubDownloadsTable(backupDatabase!!)
                }
            }
        }
        // super collects the files, so the copy and scrub must finish before this call.
        super.onFullBackup(data)
    }

    /** Handles notifying us when the quota is exceeded
     * @param backupDataBytes Total data of this app
     * @param quotaBytes quota of this app
     */
    override fun onQuotaExceeded(backupDataBytes: Long, quotaBytes: Long) {
        super.onQuotaExceeded(backupDataBytes, quotaBytes)

        Timber.d("Quota exceeded: " + backupDataBytes + " > " + quotaBytes)

        logException(context, RuntimeException(
                "Autobackup quota exceeded: " + backupDataBytes + " > " + quotaBytes))
    }

    /**
     * This method is called upon restore and restores the database to the state prior to backup
     */
    override fun onRestoreFile(data: ParcelFileDescriptor?, size: Long, destination: File?, type: Int, mode: Long, mtime: Long) {
        Timber.d("onRestoreFile was called: " + destination)
        // super writes the incoming file to destination first, so the backup copy exists before it
        // is moved.
        super.onRestoreFile(data, size, destination, type, mode, mtime)

        // This matches the file name case-insensitively. Only the scrubbed copy triggers replacing
        // the live database.
        if (destination!!.path.endsWith(backupDatabaseName, true)) {
            // The journal, shm and wal files are deleted too, so none from the old database is
            // paired with the restored file.
            Timber.d("orig db delete success: " + FileUtils.deleteFile(originalDatabaseFile.path))
            Timber.d("orig journal delete success: " + FileUtils.deleteFile(originalDatabaseFile.path + "-journal"))
            Timber.d("orig shm delete success: " + FileUtils.deleteFile(originalDatabaseFile.path + "-shm"))
            Timber.d("orig wal delete success: " + FileUtils.deleteFile(originalDatabaseFile.path + "-wal"))
            Timber.d("backup db restore success: " + FileUtils.renameFile(backupDatabaseFile.path, originalDatabaseFile.path))
        }
    }

    /**
     * Scrubs downloads table and any associated data. Call only on API 23+
     */
    private fun scrubDownloadsTable(db: SQLiteDatabase) {
        var success = true
        try {
            db.beginTransaction()
            dropDownloadsTable(db)
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            success = false
            Timber.e(e)
            logException(context, e)
        } finally {
            // This rolls back unless setTransactionSuccessful was reached. The cleanup below runs
            // either way.
            db.endTransaction()
            db.rawQuery("pragma wal_checkpoint(FULL);", null).use { it.moveToFirst() }
            // VACUUM cannot run inside a transaction, so it must follow endTransaction. It
            // rebuilds the file without the dropped table's pages.
            db.execSQL("VACUUM")
            db.close()
            Timber.d("download table scrub success: $success")
        }
    }

    private fun dropDownloadsTable(db: SQLiteDatabase) {
        if (db.isOpen) {
            // Passing true adds IF EXISTS, so a missing table does not throw.
            db.dropTable("downloads", true)
        }
    }
}
