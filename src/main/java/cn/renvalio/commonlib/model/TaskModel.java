package cn.renvalio.commonlib.model;

/**
 * State of a download task: whether its file already exists.
 */
public class TaskModel {

    private boolean exist;

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }
}
