package core.processingchain.events;

import core.processingchain.metadata.pool.SolutionEventMetadata;
import core.processingchain.preprocessors.PPOutcome;

import edu.evlabex.entities.Content;
import edu.evlabex.network.devices.Host;

/**
 * An event defined by an application. It is host-independent, so it is not reported to the
 * parent unit.
 */
public abstract class ApplicationEvent extends SolutionEvent {

    public ApplicationEvent(int appId, Host detectingHost, PPOutcome ppOutcome, SolutionEventMetadata metadata,
                            double timestamp, Content referredContent) {
        // This carries the same fields as any SolutionEvent. Only the type marks it as app-defined
        // and keeps it out of the parent report.
        super(appId, detectingHost, ppOutcome, metadata, timestamp, referredContent);
    }
}
