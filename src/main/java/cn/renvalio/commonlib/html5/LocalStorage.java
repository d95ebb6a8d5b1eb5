package cn.renvalio.commonlib.html5;

import cn.renvalio.localstorage.LocalStorageDB;
import cn.renvalio.localstorage.TBLocalStorage;
import cn.renvalio.localstorage.dao.LocalStorageDao;

/**
 * The pages' key/value store kept natively (user-token, student-id, se-locale, ...), in the Room
 * database html5.db.
 */
public class LocalStorage {
    private static final LocalStorage INSTANCE = new LocalStorage();

    public static LocalStorage getInstance() {
        return INSTANCE;
    }

    /**
     * null when the key was never set.
     */
    public String get(String key) {
        TBLocalStorage item = dao().get(key);
        return item == null ? null : item.getValue();
    }

    public void set(String key, String value) {
        dao().set(new TBLocalStorage(key, value));
    }

    private LocalStorageDao dao() {
        return LocalStorageDB.getLocalStorageDB().localStorageDao();
    }
}
