package cn.renvalio.commonlib.model.messageevent;

import cn.renvalio.base.model.MessageEvent;

/**
 * Posted when a game room (React Native mini-app) page is being opened.
 */
public class GameRoomLoadingEvent extends MessageEvent {
}
