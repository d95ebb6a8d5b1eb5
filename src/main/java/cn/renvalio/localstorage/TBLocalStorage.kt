package cn.renvalio.localstorage

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One key/value pair of the pages' native local storage.
 */
@Entity(tableName = "local_storage")
class TBLocalStorage(
    @PrimaryKey val key: String,
    val value: String?
)
