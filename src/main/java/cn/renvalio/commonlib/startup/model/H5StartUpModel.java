package cn.renvalio.commonlib.startup.model;

import cn.renvalio.commonlib.utils.mainh5.H5Manager;

/** What the H5 check component asks of H5Manager: the update type, whether it is forced, and who hears of it. */
public class H5StartUpModel {
    private int h5UpdateType;
    private boolean updateForce;
    private H5Manager.H5UpdateListener listener;

    public int getH5UpdateType() {
        return h5UpdateType;
    }

    public void setH5UpdateType(int h5UpdateType) {
        this.h5UpdateType = h5UpdateType;
    }

    public boolean isUpdateForce() {
        return updateForce;
    }

    public void setUpdateForce(boolean updateForce) {
        this.updateForce = updateForce;
    }

    public H5Manager.H5UpdateListener getListener() {
        return listener;
    }

    public void setListener(H5Manager.H5UpdateListener listener) {
        this.listener = listener;
    }
}
