/*
 * Implements the Room database for a single `itslog` table, with a non-null `uniq_msg_id` text
 * primary key and an optional `msg` text column. `createOpenHelper` wires a `RoomOpenHelper`
 * callback that creates, drops, validates and opens the schema at version 1.
 * `createInvalidationTracker` watches `itslog` so observers are told of changes. `dao()` lazily
 * builds one `ItsDao_Impl` and shares it for the life of this database instance.
 */
package cn.renvalio.logs.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import cn.renvalio.logs.util.ItsDao;
import cn.renvalio.logs.util.ItsDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class ItsDatabase_Impl extends ItsDatabase {
  /**
   * Volatile so the lock-free first check in `dao()` sees a fully built DAO published by another
   * thread.
   */
  private volatile ItsDao _itsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The first hash passed after the delegate matches the `identity_hash` written into
    // `room_master_table`; `RoomOpenHelper` compares them on open to detect a schema mismatch.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Because `uniq_msg_id` is the primary key, a second row with the same id conflicts with
        // the first.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `itslog` (`uniq_msg_id` TEXT NOT NULL, `msg` TEXT, PRIMARY KEY(`uniq_msg_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ae79ccbdc454653c8cad3b60bd917f13')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs on destructive migration; after the table is dropped, each registered callback is
        // told so it can react.
        _db.execSQL("DROP TABLE IF EXISTS `itslog`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored before the tracker and callbacks run, so they work against the
        // open handle.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected schema: `uniq_msg_id` is TEXT NOT NULL at primary-key position 1,
        // and `msg` is nullable TEXT outside the key, with no foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columnsItslog = new HashMap<String, TableInfo.Column>(2);
        _columnsItslog.put("uniq_msg_id", new TableInfo.Column("uniq_msg_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItslog.put("msg", new TableInfo.Column("msg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysItslog = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesItslog = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoItslog = new TableInfo("itslog", _columnsItslog, _foreignKeysItslog, _indicesItslog);
        final TableInfo _existingItslog = TableInfo.read(_db, "itslog");
        // If the on-disk table differs in any column, key or index, the result reports both the
        // expected and the found layout.
        if (! _infoItslog.equals(_existingItslog)) {
          return new RoomOpenHelper.ValidationResult(false, "itslog(cn.renvalio.logs.entity.ItsErrorEntity).\n"
                  + " Expected:\n" + _infoItslog + "\n"
                  + " Found:\n" + _existingItslog);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "ae79ccbdc454653c8cad3b60bd917f13", "a2cc3a19e33d5fd364dc084ff4934e6d");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper factory comes from the Room configuration, so the builder's choice of SQLite
    // implementation is used here.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views are involved, so only `itslog` is tracked.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "itslog");
  }

  @Override
  public void clearAllTables() {
    // Must run off the main thread; the rows are deleted inside a Room transaction.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `itslog`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint runs. VACUUM runs only when no outer
      // transaction is still open, because SQLite refuses VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Lists the type converters `ItsDao_Impl` needs, so Room can check they were supplied.
    _typeConvertersMap.put(ItsDao.class, ItsDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public ItsDao dao() {
    // Fast path without locking; the synchronized block rechecks so concurrent first calls still
    // build just one `ItsDao_Impl`.
    if (_itsDao != null) {
      return _itsDao;
    } else {
      synchronized(this) {
        if(_itsDao == null) {
          _itsDao = new ItsDao_Impl(this);
        }
        return _itsDao;
      }
    }
  }
}
