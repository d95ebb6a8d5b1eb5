/*
 * Implements ItsDao on a RoomDatabase using SQL written out in full. Inserts and deletes run in
 * their own transactions, and query reads rows straight from a cursor. The insert adapter and the
 * shared delete statement are created once per instance and reused on every call.
 */
package cn.renvalio.logs.util;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.renvalio.logs.entity.ItsErrorEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ItsDao over the itslog table of ItsDatabase_Impl.
 */
public final class ItsDao_Impl implements ItsDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<ItsErrorEntity> __insertionAdapter;
    private final SharedSQLiteStatement __preparedStmtOfDelete;

    public ItsDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapter = new EntityInsertionAdapter<ItsErrorEntity>(__db) {
            @Override
            protected String createQuery() {
                // Replacing on a duplicate uniq_msg_id makes a repeated insert overwrite the
                // stored message.
                return "INSERT OR REPLACE INTO `itslog` (`uniq_msg_id`,`msg`) VALUES (?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, ItsErrorEntity value) {
                stmt.bindString(1, value.uniqMsgId);
                // A null msg is bound as SQL NULL, because bindString does not take null.
                if (value.msg == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.msg);
                }
            }
        };
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            protected String createQuery() {
                return "DELETE FROM itslog WHERE uniq_msg_id = ?";
            }
        };
    }

    @Override
    public void insert(ItsErrorEntity entity) {
        __db.assertNotSuspendingTransaction();
        // setTransactionSuccessful comes only after the insert, so an exception there leaves the
        // transaction to roll back in endTransaction.
        __db.beginTransaction();
        try {
            __insertionAdapter.insert(entity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<ItsErrorEntity> query(int limit) {
        // The 1 is the number of bind arguments. Only LIMIT bounds the result, so a limit of 0
        // gives an empty list.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM itslog LIMIT ?", 1);
        statement.bindLong(1, limit);
        __db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(__db, statement, false, null);
        try {
            final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uniq_msg_id");
            final int msgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "msg");
            // The cursor's count sizes the list ahead of time.
            final List<ItsErrorEntity> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // A NULL msg column comes back as a null field.
                result.add(new ItsErrorEntity(cursor.getString(idIndex), cursor.isNull(msgIndex) ? null : cursor.getString(msgIndex)));
            }
            return result;
        } finally {
            cursor.close();
            // The statement is returned to Room's pool after the cursor is closed, even when
            // reading fails.
            statement.release();
        }
    }

    @Override
    public void delete(String uniqMsgId) {
        __db.assertNotSuspendingTransaction();
        // The shared statement is reused across calls and is released in the finally below.
        final SupportSQLiteStatement stmt = __preparedStmtOfDelete.acquire();
        stmt.bindString(1, uniqMsgId);
        __db.beginTransaction();
        try {
            // Deleting an id that does not exist changes no rows and is not an error.
            stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDelete.release(stmt);
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        // Both columns are strings, so no type converters are needed.
        return Collections.emptyList();
    }
}
