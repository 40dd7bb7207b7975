package core.context;

import core.app.App;
import core.processingchain.events.SolutionEvent;
import core.processingchain.events.pool.RequestCompletedEvent;

import edu.evlabex.entities.Content;
import edu.evlabex.network.devices.Host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The context data of one app copy: every solution event added to it, kept per content URI.
 */
public class ContextAPI {

    private final App app;
    /**
     * Keyed by the content URI string, so distinct Content objects with the same URI share one
     * list. Each list keeps insertion order.
     */
    private final Map<String, List<SolutionEvent>> contextDataPerContent = new HashMap<>();

    public ContextAPI(App app) {
        this.app = app;
    }

    public App getApp() {
        return app;
    }

    public void addContextData(SolutionEvent solutionEvent) {
        // There is no duplicate check, so adding the same event twice counts it twice.
        contextDataPerContent.computeIfAbsent(solutionEvent.getReferredContent().getURI(), k -> new ArrayList<>())
                .add(solutionEvent);
    }

    /**
     * Completed requests for the content at the host whose timestamp lies in [startTime, endTime];
     * detected events stored alongside them are not requests and are not counted.
     */
    public List<SolutionEvent> getRequestsPerContentAndIntervalAndHost(Content content, double startTime,
                                                                      double endTime, Host host) {
        // An unknown URI yields an empty list. The host is matched by identity, and both bounds
        // are inclusive, so a startTime greater than endTime returns nothing.
        return contextDataPerContent.getOrDefault(content.getURI(), List.of()).stream()
                .filter(event -> event instanceof RequestCompletedEvent && event.getDetectingHost() == host
                        && event.getTimestamp() >= startTime && event.getTimestamp() <= endTime)
                .collect(Collectors.toList());
    }
}
