// Stand-in for the AsyncStorage module of React Native (com.reactnativecommunity.asyncstorage), which is only
// published as React Native sources: the SQLite key-value store that the JavaScript side writes.
package com.reactnativecommunity.asyncstorage

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class ReactDatabaseSupplier private constructor(context: Context) :
    SQLiteOpenHelper(context, "RKStorage", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE $TABLE_CATALYST (key TEXT PRIMARY KEY, value TEXT NOT NULL)")
    }

    /**
     * Empty here, unlike React Native's supplier, which deletes and recreates the database on a
     * version change.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    companion object {
        const val TABLE_CATALYST = "catalystLocalStorage"
        private var instance: ReactDatabaseSupplier? = null

        /** One store per process. */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): ReactDatabaseSupplier =
            instance ?: ReactDatabaseSupplier(context.applicationContext).also { instance = it }
    }
}

object AsyncLocalStorageUtil {
    /** The value stored under [key], or null. */
    @JvmStatic
    fun getItemImpl(db: SQLiteDatabase, key: String): String? =
        db.rawQuery("SELECT value FROM ${ReactDatabaseSupplier.TABLE_CATALYST} WHERE key = ?", arrayOf(key))
            .use { if (it.moveToFirst()) it.getString(0) else null }
}
