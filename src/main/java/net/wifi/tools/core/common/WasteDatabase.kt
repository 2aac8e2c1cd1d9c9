package net.wifi.tools.core.common

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.gm.wifi.omnipotentpsd.app.MRAthoughtApplication

/**
 * The speed-test history, kept in SQLite: table speed_record with the measured speed in Mbps
 * (speed) and when it was saved (time, ms since the epoch).
 */
class WasteDatabase private constructor(private val appContext: Context) :
    SQLiteOpenHelper(appContext, DB_NAME, null, DB_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $TABLE_SPEED (id INTEGER PRIMARY KEY AUTOINCREMENT, speed REAL NOT NULL, time INTEGER NOT NULL)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /**
     * Adds one measured speed (Mbps) with the current time.
     */
    fun saveSpeed(speed: Float) {
        writableDatabase.execSQL(
            "INSERT INTO $TABLE_SPEED (speed, time) VALUES (?, ?)",
            arrayOf<Any>(speed, System.currentTimeMillis())
        )
    }

    companion object {
        const val DB_NAME = "waste.db"
        const val TABLE_SPEED = "speed_record"
        private const val DB_VERSION = 1

        private var instance: WasteDatabase? = null

        /**
         * The one store of the running application; a new application instance gets a store of
         * its own.
         */
        @Synchronized
        fun getInstance(): WasteDatabase {
            val context = MRAthoughtApplication.getAppContext()
            val current = instance
            if (current != null && current.appContext === context) {
                return current
            }
            current?.close()
            return WasteDatabase(context).also { instance = it }
        }
    }
}
