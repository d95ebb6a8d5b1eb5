package cn.renvalio.commonlib.common;

/**
 * Marker for screens that take their input through the intent extras they are started with.
 */
public interface ITransKey {
}
