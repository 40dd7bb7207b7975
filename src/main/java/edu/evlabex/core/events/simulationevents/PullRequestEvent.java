package edu.evlabex.core.events.simulationevents;

import edu.evlabex.entities.Content;
import edu.evlabex.network.devices.Host;

/**
 * A request from the pull initiator for content held at the pull destination; the chunks flow back to
 * the initiator.
 */
public abstract class PullRequestEvent extends RequestEvent {

    private final Host pullInitiatorHost;
    private final Host pullDestinationHost;

    public PullRequestEvent(int appId, Host eventOriginHost, Host eventDestinationHost, double timestamp,
                            Host pullInitiatorHost, Host pullDestinationHost, Content referredContent) {
        super(appId, eventOriginHost, eventDestinationHost, timestamp, referredContent);
        this.pullInitiatorHost = pullInitiatorHost;
        this.pullDestinationHost = pullDestinationHost;
    }

    /**
     * Both ends stay fixed along the chain; only the hop and the timestamp change.
     */
    protected PullRequestEvent(PullRequestEvent pullRequestEvent, Host nextHop, double timestamp) {
        super(pullRequestEvent, nextHop, timestamp);
        this.pullInitiatorHost = pullRequestEvent.pullInitiatorHost;
        this.pullDestinationHost = pullRequestEvent.pullDestinationHost;
    }

    public Host getPullInitiatorHost() {
        return pullInitiatorHost;
    }

    public Host getPullDestinationHost() {
        return pullDestinationHost;
    }

    /**
     * The content sits at the pull destination and flows back to the initiator, the reverse of the
     * request's own direction.
     */
    public Host getContentLocationHost() {
        return pullDestinationHost;
    }

    @Override
    public Host getContentDestinationHost() {
        return pullInitiatorHost;
    }

    /**
     * Same request, of the same class, sent from this event's destination to nextHop and arriving
     * txTime after the current time.
     */
    public abstract PullRequestEvent createEventForNextHop(Host nextHop, double txTime);
}
