/*
 * Holds three independent direction flags, each fixed at construction, so a policy object never
 * changes once created.
 */
package core.processingchain.actions.policies.pool;

import core.processingchain.actions.policies.BasePolicy;

/**
 * Which neighbours a PushAction pushes to.
 */
public class PushPolicy extends BasePolicy {

    /**
     * Children, neighbours and parent are separate choices; any combination, from none to all
     * three, can be built.
     */
    private final boolean pushToChildren;
    private final boolean pushToNeighbors;
    private final boolean pushToParent;

    public PushPolicy(boolean pushToChildren, boolean pushToNeighbors, boolean pushToParent) {
        this.pushToChildren = pushToChildren;
        this.pushToNeighbors = pushToNeighbors;
        this.pushToParent = pushToParent;
    }

    public boolean isPushToChildren() {
        return pushToChildren;
    }

    public boolean isPushToNeighbors() {
        return pushToNeighbors;
    }
}
