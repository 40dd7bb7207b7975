/*
 * Stores a content item in the app's local storage on the host at the solution event's timestamp,
 * without deploying the app. When the app or the host runs out of storage, the failure is logged
 * and rethrown as a SolutionException that names this action. Other exceptions pass through
 * unchanged.
 */
package core.processingchain.actions.pool;

import core.app.App;
import core.processingchain.actions.InternalAction;
import core.processingchain.actions.exceptions.AppOutOfStorageException;
import core.processingchain.actions.exceptions.HostOutOfStorageException;
import core.processingchain.actions.exceptions.SolutionException;
import core.processingchain.actions.policies.BasePolicy;
import core.processingchain.events.SolutionEvent;

import edu.evlabex.entities.Content;
import edu.evlabex.network.devices.Host;
import edu.evlabex.utils.Logging;

public class StoreAction extends InternalAction {

    public StoreAction() {
        super("StoreAction");
    }

    @Override
    public void execute(App app, Host localHost, SolutionEvent solutionEvent, BasePolicy policy) throws SolutionException {
        Content content = solutionEvent.getReferredContent();
        double solutionEventTs = solutionEvent.getTimestamp();
        Logging.printDebug(String.format("StoreAction: storing content %s in ES %s", content.getDescription(), localHost.getId()));

        // Just store it in the AppUnit without subsequently deploying the App
        try {
            // The content is recorded with the solution event's timestamp read above.
            app.storeLocalPopularContent(localHost, content, solutionEventTs);
        } catch (AppOutOfStorageException | HostOutOfStorageException e) {
            Logging.printError(e.getMessage());
            throw new SolutionException(this, e.getMessage(), e);
        }
    }
}
