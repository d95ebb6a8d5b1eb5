package cn.renvalio.commonlib.common.delayer;

/**
 * An owner of delayed work (an activity, a fragment, a page). Its id names the owner whose pending
 * tasks end with its lifecycle; by default it is unique per instance.
 */
public interface OwnedAll {

    default String uniqueId() {
        return getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this));
    }
}
