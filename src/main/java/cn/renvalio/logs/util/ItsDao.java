package cn.renvalio.logs.util;

import cn.renvalio.logs.entity.ItsErrorEntity;

import java.util.List;

/**
 * Access to the offline ITS logs. Implemented by hand in ItsDao_Impl (no Room processor runs on
 * this module; ItsDatabase_Impl is given).
 */
public interface ItsDao {
    /** Inserts the log, replacing one with the same uniq_msg_id. */
    void insert(ItsErrorEntity entity);

    /** At most limit logs, oldest first. */
    List<ItsErrorEntity> query(int limit);

    void delete(String uniqMsgId);
}
