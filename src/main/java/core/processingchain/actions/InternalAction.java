package core.processingchain.actions;

/**
 * Action that transfers messages/contents to the local computation chain (while a task may be executed upon them).
 * Examples, changing bandwidth limiter on a node (e.g., decreasing uploading data from a node), subsampling data for
 * exporting results etc.
 */
public abstract class InternalAction extends BaseAction {

    /**
     * Base for actions that act within the local computation chain, such as limiting bandwidth or
     * subsampling data.
     */
    public InternalAction(String actionName) {
        super(actionName);
    }
}
