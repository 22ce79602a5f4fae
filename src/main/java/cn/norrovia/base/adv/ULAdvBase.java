package cn.norrovia.base.adv;

import cn.norrovia.base.ULModuleBase;

/**
 * An ad module: listens for the game's show events and hands its init state to its ad objects.
 */
public abstract class ULAdvBase extends ULModuleBase {
    public abstract void addListener();

    /**
     * Carries the module's init result, for its ad objects to take through
     * receiveMainClassInitState.
     */
    public abstract void notifyInitState(boolean isInit);
}
