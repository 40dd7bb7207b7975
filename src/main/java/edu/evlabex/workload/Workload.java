package edu.evlabex.workload;

import edu.evlabex.core.events.simulationevents.HandoverEvent;
import edu.evlabex.core.events.simulationevents.RequestEvent;
import edu.evlabex.entities.File;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a run replays: the request events of each app, the mobility events and the files that can
 * be requested. Every list is empty until it is set.
 */
public class Workload {

    /**
     * One list per app id; setting an id again replaces its list.
     */
    private final Map<Integer, List<RequestEvent>> requestEventsPerApp = new HashMap<>();
    private List<HandoverEvent> mobilityEvents = new ArrayList<>();
    private List<HandoverEvent> initialMobilityEvents = new ArrayList<>();
    private List<File> filesUniverse = new ArrayList<>();

    /**
     * Replaces the events of this app.
     */
    public void setRequestEvents(int appId, List<RequestEvent> requestEvents) {
        requestEventsPerApp.put(appId, requestEvents);
    }

    /**
     * The events of all apps in one list.
     */
    public List<RequestEvent> getRequestEvents() {
        // Each call builds a new list. Events are grouped by app in HashMap order, not sorted by
        // time.
        List<RequestEvent> allRequestEvents = new ArrayList<>();
        requestEventsPerApp.values().forEach(allRequestEvents::addAll);
        return allRequestEvents;
    }

    /**
     * The setters keep the given list itself and the getters return it, so callers share one list.
     */
    public List<HandoverEvent> getMobilityEvents() {
        return mobilityEvents;
    }

    public void setMobilityEvents(List<HandoverEvent> mobilityEvents) {
        this.mobilityEvents = mobilityEvents;
    }

    public List<HandoverEvent> getInitialMobilityEvents() {
        return initialMobilityEvents;
    }

    public void setInitialMobilityEvents(List<HandoverEvent> initialMobilityEvents) {
        this.initialMobilityEvents = initialMobilityEvents;
    }

    public List<File> getFilesUniverse() {
        return filesUniverse;
    }

    public void setFilesUniverse(List<File> filesUniverse) {
        this.filesUniverse = filesUniverse;
    }
}
