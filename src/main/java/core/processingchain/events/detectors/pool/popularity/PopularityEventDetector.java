/*
 * Detects when a content item becomes popular, or stops being popular, on a host by counting the
 * requests for it that the context API reports in a sliding time window. Each pull request outcome
 * goes to a PopularityManager, which compares the count with the threshold and with the last
 * recorded status. Only a transition yields a HighPopularityEvent or a LowPopularityEvent;
 * otherwise the result is null. updatePopularityForContents refreshes statuses without emitting
 * events. onContentAdded resets a content to not popular, which makes it visible to
 * getNotPopularContentForHost.
 */
package core.processingchain.events.detectors.pool.popularity;

import core.context.ContextAPI;
import core.processingchain.events.SolutionEvent;
import core.processingchain.events.detectors.BaseEventDetector;
import core.processingchain.events.pool.HighPopularityEvent;
import core.processingchain.events.pool.LowPopularityEvent;
import core.processingchain.preprocessors.pool.PPOutcomePullRequest;

import edu.evlabex.core.events.simulationevents.PullRequestEvent;
import edu.evlabex.entities.Content;
import edu.evlabex.network.devices.Host;
import edu.evlabex.utils.Logging;

import java.util.List;

public class PopularityEventDetector extends BaseEventDetector<PPOutcomePullRequest> {

    /**
     * Length of the look-back window: requests between max(0, t - timeWindow) and t are counted,
     * so a window of 10 at t = 4 counts from 0 to 4.
     */
    private final double timeWindow;
    /**
     * A content counts as popular once the window holds at least this many requests, so reaching
     * the threshold exactly is enough.
     */
    private final int requestThreshold;
    PopularityManager popularityManager;

    public PopularityEventDetector(double timeWindow, int requestThreshold){
        super();
        this.timeWindow = timeWindow;
        this.requestThreshold = requestThreshold;
        popularityManager = new PopularityManager();
    }

    @Override
    public SolutionEvent execute(ContextAPI contextAPI, Host localHost, PPOutcomePullRequest ppOutcome) {
        PullRequestEvent requestEvent = (PullRequestEvent)  ppOutcome.getObservableTestbedEvent();
        double pullRequestTimestamp = requestEvent.getTimestamp();
        Content content = requestEvent.getReferredContent();
        // Fixed 150 microsecond detection delay. Popularity is judged at the pull request's time,
        // but the event is stamped at the outcome's time plus this delay, so an outcome at 2.0
        // gives 2.00015.
        double eventDetectionDelay = 150e-6;
        double popularityEventTs= ppOutcome.getTimestamp()+ eventDetectionDelay;

        int appId = ppOutcome.getAppId();

        PopularityChange popularityChange =
                popularityManager.detectAndHandlePopularityChange(content, contextAPI, localHost, pullRequestTimestamp, timeWindow,  requestThreshold);

        if (popularityChange == PopularityChange.CHANGE_NOW_POPULAR) {
            Logging.printInfo(String.format("PopularityEventDetector: %s %s. Content %s IS NOW popular @ %s", localHost.getTypeAsString(), localHost.getId(), content.getDescription(), popularityEventTs));
            return new HighPopularityEvent(appId, localHost, ppOutcome, null, popularityEventTs, content);
        } else if (popularityChange == PopularityChange.CHANGE_NOW_NOT_POPULAR) {
            Logging.printInfo(String.format("PopularityEventDetector: %s %s. Content %s is NOW NOT popular @ %s", localHost.getTypeAsString(), localHost.getId(), content.getDescription(), popularityEventTs));
            return new LowPopularityEvent(appId, localHost, ppOutcome, null, popularityEventTs, content);
        }

        // Both no-change cases end here, so callers must handle null.
        return null;
    }

    /**
     * Calculates the popularity status of contents at interest.
     * @param localHost The host at which the content is stored
     * @param contextAPI The context API to be queried for request events
     * @param analysisTimestamp The timestamp at which popularity is considered
     */
    public void updatePopularityForContents(Host localHost, ContextAPI contextAPI, double analysisTimestamp){
        // Let's find content deployed at ES
        List<Content> contentForApp = localHost.getFileSystem().getContentForApp(contextAPI.getApp().getAppId());
        // Transitions found here update the stored status but are discarded, so no popularity
        // events come from them.
        for(Content content : contentForApp){
            popularityManager.detectAndHandlePopularityChange(content, contextAPI, localHost, analysisTimestamp, timeWindow, requestThreshold);
        }
    }

    public List<Content> getNotPopularContentForHost(Host host){
        return popularityManager.getNotPopularContentForHost(host);
    }

    /**
     * Overwrites any earlier status for this content on the host with not popular.
     */
    public void onContentAdded(Host host, Content content) {
        // initialize the content popularity status
        PopularityStatus status = new PopularityStatus(content,false);
        popularityManager.setPopularityStatus(host, status);
    }
}
