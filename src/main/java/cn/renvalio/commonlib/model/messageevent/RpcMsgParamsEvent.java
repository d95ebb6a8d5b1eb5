package cn.renvalio.commonlib.model.messageevent;

import org.json.JSONObject;

import cn.renvalio.base.model.MessageEvent;

/**
 * A message for the open page: {"endpoint": ..., "message": ...}, dispatched to the page when it
 * has subscribed the endpoint.
 */
public class RpcMsgParamsEvent extends MessageEvent {

    private JSONObject jsonObject;

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
