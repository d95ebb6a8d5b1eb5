/*
 * Runs one startup step that records the H5 check's inputs in the shared dataStateMap, starts
 * H5Manager's check with a wrapper listener, and calls finish to end the step. The wrapper passes
 * start, state, progress, success and fail on to the model's listener when one is set. On success
 * or fail it first adds the outcome to the map. setBusiness and setModel take effect only if
 * called before execute.
 */
package cn.renvalio.commonlib.startup.component;

import cn.renvalio.base.model.ErrorModel;
import cn.renvalio.commonlib.model.PerAppModel;
import cn.renvalio.commonlib.startup.model.H5StartUpModel;
import cn.renvalio.commonlib.utils.mainh5.H5Manager;

/**
 * Checks the main H5 package through H5Manager and passes every event on to the model's listener.
 * A forced update ends the component when it succeeds or fails; otherwise the component ends once
 * the check has started and the update goes on behind the start.
 */
public class H5CheckComponent extends ComponentStartUpListener {
    private boolean business;
    /**
     * Used when setModel is not called: type 0, not forced and no listener, so only the map gets
     * the result.
     */
    private H5StartUpModel model = new H5StartUpModel();

    public H5CheckComponent(String name) {
        super(name);
    }

    public void setBusiness(boolean business) {
        this.business = business;
    }

    public void setModel(H5StartUpModel model) {
        this.model = model;
    }

    @Override
    protected void execute() {
        dataStateMap.put("h5_business", business);
        dataStateMap.put("h5_update_type", model.getH5UpdateType());
        dataStateMap.put("h5_update_force", model.isUpdateForce());
        // Read once here, so a listener set on the model after execute does not hear this check.
        final H5Manager.H5UpdateListener listener = model.getListener();
        H5Manager.getInstance().checkH5Update(model.getH5UpdateType(), model.isUpdateForce(), new H5Manager.H5UpdateListener() {
            @Override
            public void start() {
                if (listener != null) listener.start();
            }

            @Override
            public void updateState(String message) {
                if (listener != null) listener.updateState(message);
            }

            @Override
            public void progress(String tip, int percent) {
                if (listener != null) listener.progress(tip, percent);
            }

            @Override
            public void success(String type, PerAppModel statModel) {
                dataStateMap.put("h5_update_result", "success");
                dataStateMap.put("h5_updated", type);
                if (listener != null) listener.success(type, statModel);
                finish();
            }

            @Override
            public void fail(ErrorModel errorModel, PerAppModel statModel) {
                dataStateMap.put("h5_update_result", "fail");
                if (listener != null) listener.fail(errorModel, statModel);
                finish();
            }
        });
        // When the update is not forced, finish runs right after the check is started, without
        // waiting for success or fail. Those still record h5_update_result whenever they come.
        if (!model.isUpdateForce()) {
            finish();
        }
    }
}
