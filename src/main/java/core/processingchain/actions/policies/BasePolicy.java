package core.processingchain.actions.policies;

/**
 * A base class to implement all kinds of {@link core.processingchain.actions.BaseAction} policies.
 */
public abstract class BasePolicy {
}
