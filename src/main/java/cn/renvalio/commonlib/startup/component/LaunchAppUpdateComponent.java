package cn.renvalio.commonlib.startup.component;

import cn.renvalio.commonlib.model.AppEntity;
import cn.renvalio.commonlib.startup.AppStartUpManager;
import cn.renvalio.commonlib.utils.DLog;

/** Notes the app update that the gray "AppUpdate" switch offers ("force", "optional", or "none") in the start state. */
public class LaunchAppUpdateComponent extends ComponentStartUpListener {
    public LaunchAppUpdateComponent(String name) {
        super(name);
    }

    @Override
    protected void execute() {
        String type = "none";
        try {
            AppEntity entity = AppStartUpManager.INSTANCE.getAppUpdateConfigFromGraySwitch();
            if (entity != null && entity.getApp_version() != null) {
                type = entity.getApp_version().getUpgradeType();
            }
        } catch (Exception e) {
            DLog.e("LaunchAppUpdateComponent", e.getMessage());
        }
        dataStateMap.put("app_update_type", type);
        finish();
    }
}
