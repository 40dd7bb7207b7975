package core.processingchain.actions;

import core.app.App;
import core.processingchain.actions.exceptions.SolutionException;
import core.processingchain.actions.policies.BasePolicy;
import core.processingchain.events.SolutionEvent;

import edu.evlabex.network.devices.Host;

/**
 * An action run by the pipeline on a detected solution event, under the policy registered for its
 * type (null when none is).
 */
public abstract class BaseAction {

    private final String actionName;

    public BaseAction(String actionName) {
        this.actionName = actionName;
    }

    /**
     * policy may be null when no policy is registered. A failure must surface as a
     * SolutionException so the pipeline can free space and retry.
     */
    public abstract void execute(App app, Host localHost, SolutionEvent solutionEvent, BasePolicy policy)
            throws SolutionException;

    public String getName() {
        return actionName;
    }
}
