package cn.renvalio.base.model;

/**
 * Base of the events sent over EventBus; subscribers take this type and pick the kinds they use.
 */
public class MessageEvent {
}
