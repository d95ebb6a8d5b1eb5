package cn.renvalio.logs.db;

import androidx.room.RoomDatabase;

import cn.renvalio.logs.util.ItsDao;

/**
 * The offline ITS log database (table itslog). Its Room implementation, ItsDatabase_Impl, is given,
 * so this class carries no @Database for Room's processor.
 */
public abstract class ItsDatabase extends RoomDatabase {
    public abstract ItsDao dao();
}
