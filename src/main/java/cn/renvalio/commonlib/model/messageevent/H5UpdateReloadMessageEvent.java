package cn.renvalio.commonlib.model.messageevent;

import cn.renvalio.base.model.MessageEvent;

/**
 * Asks open H5 pages to reload, e.g. after a new H5 package was installed.
 */
public class H5UpdateReloadMessageEvent extends MessageEvent {
}
