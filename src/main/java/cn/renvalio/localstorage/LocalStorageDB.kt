/*
 * A Room database with one table, TBLocalStorage, reached through a single DAO. createDataBase
 * opens the file named by DATABASE_NAME, allows queries on the main thread, and sets a Chinese
 * locale when the file is first created. The shared localStorageDB instance is built once, on
 * first access, by initLocalStorageDB.
 */
package cn.renvalio.localstorage

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import cn.renvalio.localstorage.dao.LocalStorageDao
import java.util.Locale

@Database(entities = [TBLocalStorage::class], version = 1, exportSchema = false)
abstract class LocalStorageDB : RoomDatabase() {
    abstract fun localStorageDao(): LocalStorageDao

    companion object {

        @JvmStatic
        val localStorageDB by lazy {
            initLocalStorageDB()
        }

        fun createDataBase(context: Context): LocalStorageDB {
            // With no migrations registered (addMigrations has no arguments), any version change
            // drops and recreates the tables, so stored data is lost.
            return Room.databaseBuilder(context, LocalStorageDB::class.java, DATABASE_NAME)
                .fallbackToDestructiveMigration()
                .addMigrations()
                .allowMainThreadQueries()
                .addCallback(dbCallback)
                .build()
        }

        private val dbCallback = object : RoomDatabase.Callback() {
            // onCreate runs only when the database file is first created, not on every open, so
            // the locale is set once.
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
                db.setLocale(Locale.CHINESE)
            }
        }

        val DATABASE_NAME: String = "html5.db"
    }

}
