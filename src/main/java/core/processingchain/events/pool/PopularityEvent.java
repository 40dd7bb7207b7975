package core.processingchain.events.pool;

import core.processingchain.events.SolutionEvent;
import core.processingchain.metadata.pool.SolutionEventMetadata;
import core.processingchain.preprocessors.PPOutcome;

import edu.evlabex.entities.Content;
import edu.evlabex.network.devices.Host;

/**
 * A change in the popularity of a content item at a host, raised from a pull request's outcome.
 */
public abstract class PopularityEvent extends SolutionEvent {

    public PopularityEvent(int appId, Host detectingHost, PPOutcome ppOutcome, SolutionEventMetadata metadata,
                           double timestamp, Content referredContent) {
        // It is abstract, so only the high or low subclass can be raised; its fields are those of
        // SolutionEvent.
        super(appId, detectingHost, ppOutcome, metadata, timestamp, referredContent);
    }
}
