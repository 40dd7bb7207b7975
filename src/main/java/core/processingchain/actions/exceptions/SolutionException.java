package core.processingchain.actions.exceptions;

import core.processingchain.actions.BaseAction;

/**
 * Raised by an action that failed; the pipeline frees space and retries it once.
 */
public class SolutionException extends Exception {

    private final BaseAction action;

    public SolutionException(BaseAction action, String message, Exception cause) {
        super(message, cause);
        this.action = action;
    }

    public String getDescription() {
        // The message is prefixed with the failing action's name, so the action passed in must not
        // be null.
        return String.format("%s failed: %s", action.getName(), getMessage());
    }
}
