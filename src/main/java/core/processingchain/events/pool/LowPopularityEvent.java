/*
 * Adds no fields to PopularityEvent; only its class tells it apart from HighPopularityEvent when
 * subscribers are looked up by event type.
 */
package core.processingchain.events.pool;

import core.processingchain.metadata.pool.SolutionEventMetadata;
import core.processingchain.preprocessors.PPOutcome;

import edu.evlabex.entities.Content;
import edu.evlabex.network.devices.Host;

/**
 * A content item stopped being popular at the detecting host.
 */
public class LowPopularityEvent extends PopularityEvent {

    /**
     * Every argument passes unchanged to PopularityEvent; the metadata may be null here.
     */
    public LowPopularityEvent(int appId, Host detectingHost, PPOutcome ppOutcome, SolutionEventMetadata metadata,
                               double timestamp, Content referredContent) {
        super(appId, detectingHost, ppOutcome, metadata, timestamp, referredContent);
    }
}
