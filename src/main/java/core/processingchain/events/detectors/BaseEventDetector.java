/*
 * Base for detectors that turn a preprocessor outcome of type T, seen on a host with context API
 * access, into a SolutionEvent.
 */
package core.processingchain.events.detectors;

import core.context.ContextAPI;
import core.processingchain.events.SolutionEvent;
import core.processingchain.preprocessors.PPOutcome;

import edu.evlabex.network.devices.Host;

public abstract class BaseEventDetector<T extends PPOutcome> {
    public BaseEventDetector(){}

    public abstract SolutionEvent execute(ContextAPI contextAPI, Host host, T ppOutcome);
}
