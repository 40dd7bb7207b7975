package core.processingchain.actions;

/**
 * Action that transfers messages/contents outside the local host. E.g., publication
 * to broker, sending to cloud or friendly edge-nodes
 */
public abstract class ExternalAction extends BaseAction {

    /**
     * Base for actions that send messages or contents away from the local host.
     */
    public ExternalAction(String actionName) {
        super(actionName);
    }
}
