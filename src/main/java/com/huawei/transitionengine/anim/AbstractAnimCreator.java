package com.huawei.transitionengine.anim;

/**
 * Base of the anim creators: needs no overlay copy, does nothing on reverse and takes its timing
 * from the node.
 *
 * @param <T> the creator's own type
 */
public abstract class AbstractAnimCreator<T extends AbstractAnimCreator> implements AnimCreator {
    @Override
    public void reverse() {
    }

    @Override
    public int getAnimType() {
        return 0;
    }

    @Override
    public boolean isCustomAnimParam() {
        return false;
    }
}
