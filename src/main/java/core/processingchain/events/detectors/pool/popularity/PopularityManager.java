package core.processingchain.events.detectors.pool.popularity;

import core.context.ContextAPI;
import core.processingchain.events.SolutionEvent;

import edu.evlabex.entities.Content;
import edu.evlabex.network.devices.Host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Keeps the last known popularity per host and content. An absent entry counts as not popular.
 */
public class PopularityManager {
    private final Map<Host, Map<Content, Boolean>> contentPopularity;

    public PopularityManager() {
        contentPopularity = new HashMap<>();
    }

    /**
     * Always returns a new object, so changing it has no effect until it is written back with
     * setPopularityStatus.
     */
    PopularityStatus obtainContentStatusPerHostAndContent(Host host, Content content) {
        Map<Content, Boolean> statuses =  contentPopularity.get(host);
        if (statuses == null){
            return new PopularityStatus(content, false);
        } else {
            Boolean popularityStatus = statuses.get(content);
            return new PopularityStatus(content,  Objects.requireNonNullElse(popularityStatus, false));
        }
    }

    void setPopularityStatus(Host host, PopularityStatus popularityStatus) {
        Map<Content, Boolean> statuses =  contentPopularity.get(host);
        if (statuses == null){
            statuses = new HashMap<>();
        }
        statuses.put(popularityStatus.content, popularityStatus.popular);
        contentPopularity.put(host, statuses);
    }

    boolean isContentPopular(ContextAPI contextAPI, Host localHost, Content content, double analysisTimestamp, double timeWindow, int requestThreshold) {
        // Clamped at 0 so the window never starts before simulation time zero. For example, a
        // timestamp of 3 with a window of 10 queries [0, 3].
        double startTime = Math.max(0, analysisTimestamp - timeWindow);
        List<SolutionEvent> requestsInInterval = contextAPI.getRequestsPerContentAndIntervalAndHost(content, startTime, analysisTimestamp, localHost);
        // The threshold is inclusive. With a threshold of 5, exactly 5 requests in the window
        // counts as popular.
        return requestsInInterval.size() >= requestThreshold;
    }

    /**
     * Detects change in popularity status of content. Reports a change if 1) The content is popular and
     * wasn't prior to the change 2) The content is not popular anymore and was popular prior to change.
     * When status is updated, it keeps track of the last detected change
     * @param content The considered content
     * @param contextAPI The context API to be queried for request events
     * @param analysisTimestamp The timestamp at which popularity is considered
     * @return Popularity change (see {@link PopularityChange} for options)
     */
    PopularityChange detectAndHandlePopularityChange(Content content, ContextAPI contextAPI, Host host, double analysisTimestamp, double timeWindow, int requestThreshold) {
        boolean currentPopularity = isContentPopular(contextAPI, host, content, analysisTimestamp, timeWindow, requestThreshold);
        PopularityStatus mostRecentPopularityStatus =  obtainContentStatusPerHostAndContent(host, content);
        
        if (currentPopularity) {
            if (!mostRecentPopularityStatus.isPopular()) {
                // not popular --> popular. Save new popularity value
                mostRecentPopularityStatus.setPopular(true);
                // Must be written back because the status object is a copy, not a view into the
                // map.
                setPopularityStatus(host, mostRecentPopularityStatus);
                return PopularityChange.CHANGE_NOW_POPULAR;
            } else {
                // popular still
                return PopularityChange.NO_CHANGE_STILL_POPULAR;
            }
        } else {
            if (mostRecentPopularityStatus.isPopular()) {
                // popular --> not popular. Save new popularity value
                mostRecentPopularityStatus.setPopular(false);
                setPopularityStatus(host, mostRecentPopularityStatus);
                return PopularityChange.CHANGE_NOW_NOT_POPULAR;
            } else {
                // not popular still
                return PopularityChange.NO_CHANGE_STILL_NOT_POPULAR;
            }
        }
    }

    /**
     * Includes only contents that have an explicit false entry for this host. Content that was
     * never recorded is not listed.
     */
    public List<Content> getNotPopularContentForHost(Host host) {
        Map<Content, Boolean> contentsPerHost = contentPopularity.get(host);
        if (contentsPerHost == null){
            return new ArrayList<>();
        }
        return contentsPerHost.entrySet().stream().filter(contentBooleanEntry -> !contentBooleanEntry.getValue()).map(Map.Entry::getKey).collect(Collectors.toList());
    }
}
