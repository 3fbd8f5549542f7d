/*
 * Reads and deletes two keyed rows in the app's existing `RKStorage` SQLite database. Both
 * operations return early when the database file is absent, so neither creates it. Any exception
 * is logged and swallowed, which makes `readBalance` return null.
 */
package expo.modules.arflowpipeline

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log

internal object ArflowLegacySadoshi {

  private const val TAG = "ArflowLegacySadoshi"

  private const val DATABASE_NAME = "RKStorage"

  private const val TABLE = "catalystLocalStorage"

  private const val BALANCE_KEY = "@sadoshi_token_balance"

  private const val HISTORY_KEY = "@sadoshi_token_history"

  /**
   * Returns null for a missing file, a missing row, a stored null or any exception. The database
   * is opened read-only, so reading cannot change it.
   */
  fun readBalance(context: Context): String? {
    val databaseFile = context.getDatabasePath(DATABASE_NAME)

    // Without a create flag, `openDatabase` throws on a missing file; returning early avoids
    // logging a warning in that ordinary case.
    if (!databaseFile.exists()) {
      return null
    }

    return try {
      SQLiteDatabase
        .openDatabase(
          databaseFile.path,
          null,
          SQLiteDatabase.OPEN_READONLY
        )
        .use { db ->
          db
            .rawQuery(
              "SELECT value FROM $TABLE WHERE key = ?",
              arrayOf(BALANCE_KEY)
            )
            .use { cursor ->
              if (cursor.moveToFirst()) cursor.getString(0) else null
            }
        }
    } catch (error: Exception) {
      Log.w(TAG, "Couldn't read legacy Sadoshi balance", error)

      null
    }
  }

  /**
   * Deletes the balance row and the history row in a single statement; absent rows are not an
   * error.
   */
  fun clear(context: Context) {
    val databaseFile = context.getDatabasePath(DATABASE_NAME)

    if (!databaseFile.exists()) {
      return
    }

    try {
      SQLiteDatabase
        .openDatabase(
          databaseFile.path,
          null,
          SQLiteDatabase.OPEN_READWRITE
        )
        .use { db ->
          db.delete(
            TABLE,
            "key IN (?, ?)",
            arrayOf(BALANCE_KEY, HISTORY_KEY)
          )
        }
    } catch (error: Exception) {
      Log.w(TAG, "Couldn't clear legacy Sadoshi balance", error)
    }
  }
}
