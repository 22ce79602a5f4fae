package cn.norrovia.base.adv;

/**
 * Told when an ad request has had no answer within its time.
 */
public interface ULAdvITimeOut {
    /**
     * Runs on the main thread after its task is removed, so it may set a new task for the same
     * key.
     */
    void onAdTimeOut();
}
