/*
 * Reads and writes the local_storage table one key at a time for the pages' native local storage.
 */
package cn.renvalio.localstorage.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import cn.renvalio.localstorage.TBLocalStorage

@Dao
interface LocalStorageDao {
    /**
     * The column name is quoted because key is an SQL keyword. A missing key gives null.
     */
    @Query("SELECT * FROM local_storage WHERE `key` = :key")
    fun get(key: String): TBLocalStorage?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun set(item: TBLocalStorage)
}
