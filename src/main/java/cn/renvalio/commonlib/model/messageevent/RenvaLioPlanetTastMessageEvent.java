package cn.renvalio.commonlib.model.messageevent;

/**
 * Progress of a long media task (video compounding), sent to the page like any RpcMsgParamsEvent.
 */
public class RenvaLioPlanetTastMessageEvent extends RpcMsgParamsEvent {
}
