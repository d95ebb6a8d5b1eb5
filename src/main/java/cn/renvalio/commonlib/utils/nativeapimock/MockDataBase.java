/*
 * An SQLiteOpenHelper for native_api_mock.db at schema version 1: onCreate builds the single table
 * and onUpgrade does nothing. MockModel is the row value that MockDataBaseManager fills and
 * writes.
 */
package cn.renvalio.commonlib.utils.nativeapimock;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of the native API mocks: one row per mock, its RPC method, the stored JSON-RPC
 * reply and whether it is enabled.
 */
public class MockDataBase extends SQLiteOpenHelper {
    static final String TABLE = "native_api_mock";

    public MockDataBase(Context context) {
        super(context, "native_api_mock.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // method is not unique, so several rows may share one; _id gives their order, and state is
        // 0 (disabled, the default) or 1.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, method TEXT NOT NULL, rpc TEXT, state INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Its fields are package-private so MockDataBaseManager reads them directly; it carries no
     * _id, so rows are addressed only by method.
     */
    public static class MockModel {
        String method;
        String rpc;
        boolean state;

        public String getMethod() {
            return method;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public String getRpc() {
            return rpc;
        }

        public void setRpc(String rpc) {
            this.rpc = rpc;
        }

        public boolean getState() {
            return state;
        }

        public void setState(boolean state) {
            this.state = state;
        }
    }
}
