/*
 * A lazily created singleton that wraps one MockDataBase and runs each call on the caller's
 * thread. All reads go through query, which returns MockModels in _id order. All updates and
 * deletes select rows by the method column, so they touch every row with that method.
 */
package cn.renvalio.commonlib.utils.nativeapimock;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import cn.renvalio.storage.StorageModule;

/** Reads and writes the mocks of MockDataBase, keyed by their method. */
public class MockDataBaseManager {
    /**
     * volatile makes the double-checked locking safe: other threads see only a fully constructed
     * instance.
     */
    private static volatile MockDataBaseManager instance;
    private final MockDataBase mDataBase;

    private MockDataBaseManager() {
        // SQLiteOpenHelper opens the file only at the first getReadableDatabase or
        // getWritableDatabase call, not here.
        mDataBase = new MockDataBase(StorageModule.getContext());
    }

    public static MockDataBaseManager getInstance() {
        if (instance == null) {
            synchronized (MockDataBaseManager.class) {
                if (instance == null) instance = new MockDataBaseManager();
            }
        }
        return instance;
    }

    public List<MockDataBase.MockModel> getAllMockList() {
        return query(null, null);
    }

    public List<MockDataBase.MockModel> getMockListByMethod(String method) {
        // String.valueOf turns a null method into the text "null", which matches only rows that
        // store that text.
        return query("method = ?", new String[]{String.valueOf(method)});
    }

    /** The first enabled mock of the method, or null. */
    public MockDataBase.MockModel getEnabledMock(String method) {
        // If a method has several enabled rows, the oldest (lowest _id) wins because query sorts
        // by _id.
        List<MockDataBase.MockModel> list = query("method = ? AND state = 1", new String[]{String.valueOf(method)});
        return list.isEmpty() ? null : list.get(0);
    }

    public void insertIntoDataBase(MockDataBase.MockModel model) {
        ContentValues values = new ContentValues();
        values.put("method", model.method);
        values.put("rpc", model.rpc);
        values.put("state", model.state ? 1 : 0);
        // insert never replaces, so inserting a method again adds another row.
        mDataBase.getWritableDatabase().insert(MockDataBase.TABLE, null, values);
    }

    public void updateMockByMethod(MockDataBase.MockModel model) {
        ContentValues values = new ContentValues();
        // Only state is written, for every row of the method; updateMockRpcByMethod likewise
        // writes only rpc.
        values.put("state", model.state ? 1 : 0);
        update(values, model.method);
    }

    public void updateMockRpcByMethod(MockDataBase.MockModel model) {
        ContentValues values = new ContentValues();
        values.put("rpc", model.rpc);
        update(values, model.method);
    }

    public void deleteMock(List<String> methods) {
        if (methods == null) return;
        SQLiteDatabase db = mDataBase.getWritableDatabase();
        // The loop walks a copy, so the caller changing its list meanwhile does not disturb it.
        // Each delete runs on its own, outside any transaction.
        for (String method : new ArrayList<>(methods)) {
            db.delete(MockDataBase.TABLE, "method = ?", new String[]{String.valueOf(method)});
        }
    }

    private void update(ContentValues values, String method) {
        mDataBase.getWritableDatabase().update(MockDataBase.TABLE, values, "method = ?", new String[]{String.valueOf(method)});
    }

    private List<MockDataBase.MockModel> query(String selection, String[] args) {
        List<MockDataBase.MockModel> list = new ArrayList<>();
        // The column order fixes the indexes 0 to 2 read below, and the try closes the cursor even
        // if a read throws.
        try (Cursor c = mDataBase.getReadableDatabase().query(MockDataBase.TABLE, new String[]{"method", "rpc", "state"},
                selection, args, null, null, "_id")) {
            while (c.moveToNext()) {
                MockDataBase.MockModel model = new MockDataBase.MockModel();
                model.method = c.getString(0);
                model.rpc = c.getString(1);
                // Any nonzero state counts as enabled; the column is NOT NULL, so getInt always
                // has a value.
                model.state = c.getInt(2) != 0;
                list.add(model);
            }
        }
        return list;
    }
}
