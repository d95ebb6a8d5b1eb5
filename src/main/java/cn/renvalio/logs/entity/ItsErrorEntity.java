package cn.renvalio.logs.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One ITS log kept offline (table itslog): its unique message id and the message text.
 */
@Entity(tableName = "itslog")
public class ItsErrorEntity {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "uniq_msg_id")
    public String uniqMsgId = "";

    @ColumnInfo(name = "msg")
    public String msg;

    public ItsErrorEntity() {
    }

    public ItsErrorEntity(@NonNull String uniqMsgId, String msg) {
        this.uniqMsgId = uniqMsgId;
        this.msg = msg;
    }
}
